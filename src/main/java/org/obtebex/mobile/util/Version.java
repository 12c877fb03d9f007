package org.obtebex.mobile.util;

import org.obtebex.mobile.util.text.Text;

/**
 * A version in the format major.minor.patch.build, optionally followed by
 * one further part. Letters, '-', '.' and spaces separate the numeric parts.
 * 
 * <ul>
 * 	<li>Any version that contains "snapshot" is a snapshot.</li>
 * 	<li>Otherwise "rc", "beta" and "+" mark a release candidate, a beta
 * 		and an "or greater" version.</li>
 * </ul>
 * 
 * A compareTo of 0 indicates that both objects are equal. <br/>
 * A compareTo of -1 indicates that the compareTo Object is greater than this object. <br/>
 * A compareTo of 1 indicates that this object is greater than the compareTo object.
 */
public class Version implements java.lang.Comparable {

	public static final String SNAPSHOT    = "snapshot";
	public static final String RC          = "rc";
	public static final String BETA        = "beta";
	public static final int    GREATER_THAN = 1;
	public static final int    EQUAL_TO     = 0;
	public static final int    LESS_THAN    = -1;

	private String major   = "";
	private String minor   = "";
	private String patch   = "";
	private String build   = "";
	private String other   = "";
	private boolean orGreater;
	
	private boolean isRC;
	private boolean isBeta;
	
	private boolean isSnapshot;

	private Version() {
	}

	public Version(String version) {
		this();
		if (version == null) {
			throw new IllegalArgumentException("Version cannot be null");
		}
		parse(version);
	}

	/**
	 * The version is lowercased here, so "SNAPSHOT", "Beta" and "RC" are all detected.
	 */
	private void checks(String version) {
		/*
		 * A snapshot version is not checked for rc, beta or "+".
		 */
		version = version.toLowerCase();
		if (version.indexOf(SNAPSHOT) != -1) {
			isSnapshot = true; // snapshot
		} else {
			// Beta and rc must be detected before parsing, because setPatch reads isBeta and isRC
			// while the parts are being filled.
			checkBeta(version);
			checkRC(version);
			checkOrGreater(version);
		}
	}
	
	private void checkRC(String version) {
		version = version.toLowerCase();
		if(version.indexOf(RC) != -1){
			isRC = true;
		}
	}
	
	private void checkBeta(String version) {
		version = version.toLowerCase();
		if(version.indexOf(BETA) != -1){
			isBeta = true;
		}
	}

	private void checkOrGreater(String version){
		if(version.indexOf("+") != -1){
			setOrGreater(true);
		}
	}
	
	private void parse(String version) {
		checks(version);
		// Letters of either case, '-', '.' and space all act as separators, so "1.2rc3" yields the
		// parts 1, 2 and 3 and the letters are dropped.
		String validChars = "abcdefghijklmnopqrstuvwxyz" + "abcdefghijklmnopqrstuvwxyz".toUpperCase() + "-. ";
		char separators[] = validChars.toCharArray();
		String[] strings = Text.split(version, separators);
		
		for (int i = 0; i < strings.length; i++) {
			// Runs of separators give empty pieces, which are skipped so they never take up a
			// part.
			if(strings[i].equals("")){
				continue;
			}
			
			// Each piece fills the first empty part in order; a sixth non-empty piece throws
			// IllegalStateException.
			if(getMajor().equals("")){
				setMajor(strings[i]);
			} else if(getMinor().equals("")){
				setMinor(strings[i]);
			} else if(getPatch().equals("")){
				setPatch(strings[i]);
			} else if(getBuild().equals("")){
				setBuild(strings[i]);
			} else if(getOther().equals("")){
				setOther(strings[i]);
			} else {
				throw new IllegalStateException("Unexpected error during parse of version[" + version + "]");
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
			if(!getMajor().equals("")){
				sb.append(getMajor());
			}
			if(!getMinor().equals("")){
				sb.append(".").append(getMinor());
			}
			if(!getPatch().equals("")){
				sb.append(".").append(getPatch());
			}
			if(!getBuild().equals("")){
				sb.append(".").append(getBuild());
			}
			if(!getOther().equals("")){
				sb.append(".").append(getOther());
			}
			if(isSnapshot()){
				// Only the snapshot marker is written back; rc, beta and "+" do not appear, so
				// toString can differ from the input.
				sb.append("-" + SNAPSHOT.toUpperCase());
			}
			
		return sb.toString();
	}
	
	public String toDisplayString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n")
		.append("major:").append(major).append("\n")
		.append("minor:").append(minor).append("\n")
		.append("patch:").append(patch).append("\n")
		.append("build:").append(build).append("\n")
		.append("other:").append(other).append("\n")
		.append("orGreater:").append(orGreater);
		
		return sb.toString();
	}

	/**
	 * @param version - a version in the format: major.minor.patch.build
	 */
	public boolean isGreaterThan(String version){
		return (GREATER_THAN == this.compareTo(version));
	}
	
	public boolean isGreaterThan(Version version){
		return (GREATER_THAN == this.compareTo(version));
	}
	
	/**
	 * @param version - a version in the format major.minor.patch.build
	 */
	public boolean isLessThan(String version){
		return (LESS_THAN == this.compareTo(version));
	}
	
	public boolean isLessThan(Version version){
		return (LESS_THAN == this.compareTo(version));
	}

	/**
	 * 
	 * @param compareVersion  - This is the version you want to compare against. Use only String or Version objects.
	 * @return  - Return 0 if both objects are equal.
	 * @return  - Return -1 if the compareVersion is greater than this object.
	 * @return  - Return 1 if this is is greater than the compareVersion Object.
	 * @throws IllegalArgumentException if object is not instance of String or Version
	 * 
	 * A missing part is lower than any present part, so "1.0" is less than "1.0.0".
	 */
	@Override
	public int compareTo(Object compareVersion){
		Version v;
		if(compareVersion instanceof String){
			v = new Version((String)compareVersion);
		} else if(compareVersion instanceof Version){
			v = (Version)compareVersion;
		} else {
			String clz = compareVersion != null ? compareVersion.getClass().getName() : "";
			throw new IllegalArgumentException("Argument [" + compareVersion + "], class[" + clz + "] was not a Version or a String.");
		}
		/*
		 * Can skip iteration if easy check
		 */
		if(toString().equals(v.toString()) && isRC() == v.isRC() && isBeta() == v.isBeta()){
			return EQUAL_TO; // equal
		} else {
			// The flags sit after the numeric parts, so they only decide when all numbers are
			// equal. toIntString maps true to "0", so an rc, beta or snapshot ranks below the same
			// plain version.
			String[] v1Bits = new String[] {getMajor(), getMinor(), this.fixPatch(getPatch()), getBuild(), getOther(), toIntString(isRC()), toIntString(isBeta()), toIntString(isSnapshot())};
			String[] v2Bits = new String[] {v.getMajor(), v.getMinor(), this.fixPatch(v.getPatch()), v.getBuild(), v.getOther(), toIntString(v.isRC()), toIntString(v.isBeta()), toIntString(v.isSnapshot())};
			return compare(v1Bits, v2Bits, this, v, 0);
		}
		
	}
	
	/**
	 * Compares the fields of v1 and v2 one by one, starting at index, until
	 * a pair differs.
	 * 
	 * @param v1    *Don't* mutate
	 * @param v2 	*Don't* mutate
	 * @param rec1  *Don't* mutate
	 * @param rec2 	*Don't* mutate
	 * @param index *Don't* mutate, start at 0
	 * @return int  Returns -1 when v1 < v2
	 * 				Returns 1 when v2 < v1
	 * 				Returns 0 when the versions are equivalent.
	 */
	public int compare(String[] v1, String[] v2, Version rec1, Version rec2, int index) {
        // The arrays must be the same length and index must be within range; both arrays built in
        // compareTo have eight entries.
        int versionComparison = compareField(v1[index], v2[index]);
        // Recurses only while the fields are equal and more remain; the first difference decides
        // the result.
        if( 0 == versionComparison  &&  index + 1 < v1.length) {
            return compare(v1, v2, rec1, rec2, index+1);
        } else {
            return  versionComparison;  
        }
    }
	
	/**
	 * Compares two numeric fields; an empty field is lower than any other.
	 */
	private int compareField(String arg1, String arg2) {
		
		// An empty field is lower than any value, so "1.0" is less than "1.0.0".
		if(arg1.equals("") && arg2.equals("")){
			return EQUAL_TO;
		} else if(arg1.equals("")){
			return LESS_THAN;
		} else if(arg2.equals("")){
			return GREATER_THAN;
		} 
		
		try {
			// A field that is not a plain decimal int, such as a major part beyond int range,
			// makes the whole comparison throw IllegalArgumentException.
			int value1 = Integer.parseInt(arg1);
			int value2 = Integer.parseInt(arg2);
			if(value1 > value2){
				return GREATER_THAN;
			} else if(value1 < value2){
				return LESS_THAN;
			} else {
				return EQUAL_TO;
			}
		} catch(NumberFormatException nfe){
			throw new IllegalArgumentException("No comparison available");
		}
	}
	
	

	/**
	 * This method is provided in conjunction with the compareTo method and  returns 
	 * true if the compareTo method returns 0.
	 */
	@Override
	public boolean equals(Object aversion){
        // Goes through compareTo, so passing a String such as "1.2" can make a Version equal to
        // it; null or an object of any other type gives false.
        if(!(aversion instanceof Version) && !(aversion instanceof String)){
            return false;
        }
        return compareTo(aversion) == EQUAL_TO;
    }
	
	@Override
	public int hashCode(){
        // Hashes toString, so versions that compare equal but print differently can get different
        // hash codes.
        return toString().hashCode();
	}
	
	private String fixPatch(String patch){
		// Removes the marker setPatch added, so that compareField can parse the patch as a number.
		patch = patch.toLowerCase();
		if(!patch.equals("")){
			if(patch.indexOf(RC) != -1){
				// The rc check comes first, so only one marker is removed from a patch.
				patch = Text.replaceAll(patch, RC, "");
			} else if(patch.indexOf(BETA) != -1){
				patch = Text.replaceAll(patch, BETA, "");
			}
		}
		return patch;
	}
	
	private String toIntString(boolean b){
		// True maps to "0", so a version carrying the flag ranks lower than one without it.
		return b ? "0" : "1";
	}
	
	public boolean isSnapshot(){
		return isSnapshot;
	}
	
	public boolean isRC(){
		return isRC;
	}
	
	public boolean isBeta(){
		return isBeta;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	/**
	 * The fifth numeric part of the version, after the build.
	 */
	public String getOther() {
		return other;
	}

	/**
	 * The fifth numeric part of the version, after the build.
	 */
	public void setOther(String other) {
		this.other = other;
	}

	public String getPatch() {
		return patch;
	}

	public void setPatch(String patch) {
		// Beta is appended and rc prepended, e.g. patch "3" becomes "3beta" or "rc3"; fixPatch
		// removes these again before comparing.
		if(isBeta){
			this.patch = patch + BETA;
		} else if(isRC){
			this.patch = RC + patch;
		} else {
			this.patch = patch;
		}
	}

	public boolean isOrGreater(){
		return orGreater;
	}

	public void setOrGreater(boolean orGreater) {
		this.orGreater = orGreater;
	}
	
}
