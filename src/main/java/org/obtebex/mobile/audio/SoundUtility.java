package org.obtebex.mobile.audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.event.Event;
import org.obtebex.mobile.event.EventListener;
import org.obtebex.mobile.event.dispatcher.EventDispatcher;
import org.obtebex.mobile.rt.alert.MobileAlert;
import org.obtebex.mobile.rt.system.MobileResources;

/*
 * This class relies on an abstraction for the path of the sound stream. Supported 
 * paths include BLUETOOTH, HANDSET, and SPEAKER. The paths are applied through 
 * MobileAlert.
 * 
 * To use this class, you should first specify the priority of audio paths. 
 * This should be in the form of an array of paths (i.e. {SoundUtility.SPEAKER,
 * SoundUtility.BLUETOOTH}). Then create the Player, and call playSound().
 */
public class SoundUtility implements EventListener {
	
	/**
	 * Supported path names are HANDSET, SPEAKER and BLUETOOTH; they are passed to MobileAlert.
	 */
	private static Logger log = Logger.getLogger(SoundUtility.class);
	private boolean playing = false;
	public static final String HANDSET = "HANDSET";
	public static final String SPEAKER = "SPEAKER";
	public static final String BLUETOOTH = "BLUETOOTH";

	/**
	 * Full volume maps to level 100; -1 leaves the player's volume untouched.
	 */
	public void playSound(Player aPlayer, boolean fullVolume, String[] audioPath) throws MediaException{
		if(fullVolume){
			this.playSound(aPlayer, 100, audioPath);
		}else{
			this.playSound(aPlayer, -1, audioPath);
		}
	}
	
	private boolean isPlaying(){
		return this.playing;
	}
	
	private void setPlaying(boolean isPlaying){
		this.playing = isPlaying;
	}
	
	/**
	 * Runs on the dispatcher's thread while playSound blocks, and only stops a player marked as
	 * playing.
	 */
	public void onEvent(Event evt) {
		if(evt instanceof CancelSoundEvent){
			if(this.isPlaying()){
				try{
					this.getPlayer().stop();
				}catch(Throwable t){
					log.info("Unable to stop audio", t);
				}
				
				// Deallocate and close are attempted even if stopping failed, and playing is
				// cleared either way so the waiting loop ends.
				try{
					this.getPlayer().deallocate(); 
                    this.getPlayer().close();
				}catch(Throwable t){
					log.info("Unable to deallocate and close player", t);
				}
				
				this.setPlaying(false);
			}
		}
	}
	
	private Player player;
	
	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}
	
	/**
	 * Loads the whole resource into memory; the file extension picks the MIME type.
	 */
	public Player createPlayer(String audioResourceName) throws IOException, MediaException{
		byte[] soundData = MobileResources.instance().getResourceAsBytes(audioResourceName);
		
		log.debug("Resource " + audioResourceName + " is " + soundData.length + " bytes.");
		String mimeType = getMimeTypeFromResourceName(audioResourceName);
		log.debug("Mime type for sound file:" + mimeType);
		
		return Manager.createPlayer(new ByteArrayInputStream(soundData), mimeType);
	}
	
	/**
	 * Only .mp3 and .wav are recognized, case-insensitively; anything else throws
	 * IllegalArgumentException.
	 */
	private String getMimeTypeFromResourceName(String resourceName){
		String mimeType = null;
		resourceName = resourceName.toLowerCase();
		// set media format acordingly
		if (resourceName.endsWith(".mp3")) {
			mimeType = "audio/mp3";
		} else if (resourceName.endsWith(".wav")) {
			mimeType = "audio/wav";
		} else {
			throw new IllegalArgumentException("Unable to determine mime type for resource: " + resourceName);
		}
		
		return mimeType;
	}
	
	/*
	 * Plays the sound on the first audio path that MobileAlert accepts and blocks 
	 * until playback ends or a CancelSoundEvent is received.
	 */
	public void playSound(Player aPlayer, int volume, String[] audioPaths) throws MediaException{

		// Registered before playback so a cancel can arrive while this method blocks; removed in
		// the finally block on every exit.
		EventDispatcher.instance().registerListener(this, CancelSoundEvent.class);
		
		try{
			this.setPlayer(aPlayer);
			
			//Ensure the player will be allocated and ready for play
			aPlayer.realize();
			aPlayer.prefetch();

			// See if the volume needs to be adjusted
			VolumeControl vc = null;
			// Only positive volumes adjust the level, so -1 skips this block.
			if(volume > 0){
				vc = (VolumeControl) aPlayer.getControl("VolumeControl");
				// Loops only while the level is strictly between 0 and 100 and still differs from
				// the target.
				while( vc != null && vc.getLevel() < 100 && vc.getLevel() > 0 && 
						vc.getLevel() != volume){
					vc.setLevel( volume );
				}   
			}

			// if audio paths are supported, try each given path in priority order 
			// until one is accepted
			if(MobileAlert.instance().supportsAudioPath()){
				boolean success = false;
				// Stops at the first path MobileAlert accepts; if none is accepted, the default
				// path is used.
				for(int i = 0; i < audioPaths.length && success == false; i++){
					success = MobileAlert.instance().setPath(aPlayer, audioPaths[i]);
				}
			}

			//Make note that we are playing audio
			this.setPlaying(true);

			// The listener is added before start, so it clears the playing flag only when playback
			// reaches end of media.
			aPlayer.addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player player, String event, Object eventData) {
					if (PlayerListener.END_OF_MEDIA.equals(event)) {
						player.deallocate();
                        player.close();

                        //Notify application that we are done
                        SoundUtility.this.setPlaying(false);
					}
				}
			});

			//Start the player. Note that it may not start immediately
			aPlayer.start();

			// Polls every 250 ms until end of media or a cancel clears the flag; interrupts are
			// ignored.
			while (this.isPlaying()) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException ex) {
				}
			}

			// The loop exits only once the flag is false, so this block does not run.
			if(this.isPlaying()){
				aPlayer.stop();
				aPlayer.deallocate(); 
				aPlayer.close();

				this.setPlaying(false);
			}
		}finally{
			EventDispatcher.instance().removeListener(this, CancelSoundEvent.class);
		}
	}
}
