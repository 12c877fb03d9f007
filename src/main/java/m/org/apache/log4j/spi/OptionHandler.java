/*
 * Lets a component take string key/value options, list its option names and activate them.
 */
package m.org.apache.log4j.spi;

public interface OptionHandler {
	void activateOptions();
	String[] getOptionStrings();
	void setOption(String key, String value);
}
