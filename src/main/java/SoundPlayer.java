import javax.microedition.media.Player;

final class SoundPlayer{
	// SOUND
	/* Player - the sound/media player of the current sound */
	private Player player;

	// SOUND VARS
	static boolean loaded;

	public SoundPlayer(){ }

	public final void stopSound()
	{
		// if the player is not a null then stop playing sound
		if (player != null)
		{
			// A failure in stop skips deallocate and close; the error is only logged.
			try
			{
				// Stops and closes a player
				player.stop();
				player.deallocate();
				player.close();
			}
			// if sound cannot be stopped then it will return an error
			catch (Exception e)
			{
				System.out.println("sound stoping error" + e);
			}
		}
	}

	/* Creates a player and starts it.
		path - resource path of the .mid, contentType - content type of the file being used
		loops - is a variable that is used to set the amount of times a sound is looped. */
	private void playSound(String path, String contentType, int loops)
	{
		if(MainCanvas.soundOn)
		{
			try
			{
				// creates and plays the sound required.
				player = javax.microedition.media.Manager.createPlayer(this.getClass().getResourceAsStream(path), contentType);
				player.realize();
				player.prefetch();
				// The loop count has to be set before start, because MMAPI rejects it while the
				// player is started.
				player.setLoopCount(loops);
				player.start();
			}
			catch (Exception ex)
			{
				System.out.println(" Playing Sound    " + ex);
			}
		}
	}

	/**
	 * Leaves the player prefetched but not started. loaded turns true only on success and is never
	 * cleared in this class.
	 */
	public final void loadSound(String path, String contentType, int loops){
		if(MainCanvas.soundOn)
		{
			try
			{
				// creates and prepares the sound without starting it.
				player = javax.microedition.media.Manager.createPlayer(this.getClass().getResourceAsStream(path), contentType);
				player.realize();
				player.prefetch();
				player.setLoopCount(loops);
				loaded = true;
			}
			catch (Exception ex)
			{
				System.out.println(" Playing Sound    " + ex);
			}
		}
	}

	public final void playTitle(){
		// -1 loops until stopSound; the other cues pass 1 and play once.
		playSound("/sounds/title.mid", "audio/midi", -1);
	}

	public final void playLevelUp(){
		playSound("/sounds/levelup.mid", "audio/midi", 1);
	}


	public final void playHiscore(){
		playSound("/sounds/hiscore.mid", "audio/midi", 1);
	}

	public final void playLose(){
		playSound("/sounds/lose.mid", "audio/midi", 1);
	}

	public final void playWin(){
		playSound("/sounds/win.mid", "audio/midi", 1);
	}
	
	public final void playInGame(){
		try {
			// Loads only when nothing is loaded yet; otherwise it restarts whichever player is
			// current. With sound off the player can be null, and the exception is swallowed.
			if(!loaded)  loadSound("/sounds/ingame.mid", "audio/midi", 1);
			
			if(player.getState() != Player.STARTED && loaded)    player.start();
		} catch (Exception ex) {
		}
	}
	
	public final void playBossTheme(){
		try {
			if(!loaded) loadSound("/sounds/mainboss.mid", "audio/midi", 1);
			
			if(player.getState() != Player.STARTED && loaded)    player.start();
		} catch (Exception ex) {
		}
	}
}
