package tools.sound;

import barricade.Barricade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/**
 * Plays sounds asynchronously. The player references a sound stored in a byte array.
 * One SoundPlayer object can play only one sound.
 *
 * The sound file must be either in a format supported by AudioSystem or in Mpeg Layer 3 format.
 *
 * The SoundPlayer constructor loads the whole sound into memory, thus constructors should be
 * called outside sound playing methods.
 */
public class SoundPlayer {

	/**
	 * Only the most recently started playback is referenced here, so stop() cannot reach threads
	 * started by earlier calls.
	 */
	protected PlayerThread playerThread = null; // thread of the last started playback
	
	/**
	 * Set from the file name suffix alone; the content is never inspected to decide.
	 */
	protected boolean isMp3 = false; // false = wav or au format (not Mp3)
	
	protected byte[] soundData = null; // the whole sound file; each playback pass reads it through its own stream
	
	// none of following variables are used for MP3;	
    protected AudioFormat audioFormat = null;

	/**
	 * Constructor to be called for a sound located in application jar.
	 * @param resourcePath the resource name
	 */	
	public SoundPlayer(String resourcePath) {
		if (resourcePath == null) 
			throw new IllegalArgumentException("Passed sound resource is null");
		
		// Class loader lookup, so resourcePath is taken from the class path root, without a
		// leading slash.
		ClassLoader classLoader = getClass().getClassLoader();		
		
		// check resource is located in classLoader
		InputStream resourceStream = classLoader.getResourceAsStream(resourcePath);
		if (resourceStream == null) 
			throw new IllegalArgumentException("Passed sound resource does not exist: " + resourcePath);		
		
		// count resource stream size
		long totalSize = 0;	
		try {
			int offset = 0;
			int bufferSize = 512;        
			byte[] buffer = new byte[bufferSize];
			
			int bytesRead;
			// Counting pass only: offset stays 0 and the buffer is overwritten on each read. The
			// stream is consumed, so it is opened again below to fill the array.
			while ((bytesRead = resourceStream.read(buffer, offset, bufferSize)) != -1) {
				totalSize += bytesRead;
			}
			resourceStream.close();
			
			if (totalSize == 0)
				throw new IllegalArgumentException("Sound file size is 0: " + resourcePath);

			// fill sound byte array
			resourceStream = classLoader.getResourceAsStream(resourcePath);
			
			byte[] data = new byte[(int)totalSize];
			offset = 0;
			int leftToRead = (int)totalSize;
			while (leftToRead != 0) {
				bytesRead = resourceStream.read(data, offset, leftToRead);
				offset += bytesRead;
				leftToRead -= bytesRead;
			}	
			resourceStream.close();

			soundData = data;
		}
		catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot access sound file: " + e.getMessage());
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Cannot access sound file: " + e.getMessage());
		}
		
		// file is okay - determine if Mp3
	    if (resourcePath.lastIndexOf(".mp3") == resourcePath.length() - 4)
	    	isMp3 = true;

		// if not Mp3 determine audioFormat etc...
	    if (!isMp3) {
			AudioInputStream audioInputStream = null;
			
	    	// reopen resource stream (closed above)
			resourceStream = classLoader.getResourceAsStream(resourcePath);
			
		    try {
				// A separate stream is opened just to parse the header for the format, and closed
				// right after.
				audioInputStream = AudioSystem.getAudioInputStream(new java.io.BufferedInputStream(resourceStream));
				audioFormat = audioInputStream.getFormat();
				audioInputStream.close();
			} 
		    catch (UnsupportedAudioFileException e) {
		    	throw new IllegalArgumentException("Passed sound file format is not supported: " + e.getMessage());
			} 
		    catch (IOException e) {
		    	throw new IllegalArgumentException("Cannot access sound file: " + e.getMessage());
			}
	    }
	}
	
	/**
	 * Constructor to be called for a sound located in external directory not accessible from
	 * application jar.
	 * @param file the sound file
	 */
	public SoundPlayer(File file) {
		if (file == null) 
			throw new IllegalArgumentException("Passed sound file is null");
		if (!file.exists()) 
			throw new IllegalArgumentException("Passed sound file does not exist: " + file.getAbsolutePath());

		long length = file.length();
		if (length == 0)
			throw new IllegalArgumentException("Sound file size is 0: " + file.getName());
		
		try {
			// fill sound byte array
			FileInputStream fileInputStream = new FileInputStream(file);
			byte[] data = new byte[(int)length];
			int offset = 0;
			int leftToRead = (int)length;
			while (leftToRead != 0) {
				int bytesRead = fileInputStream.read(data, offset, leftToRead);
				offset += bytesRead;
				leftToRead -= bytesRead;
			}	
			fileInputStream.close();

			soundData = data;
		}
		catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot access sound file: " + e.getMessage());
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Cannot access sound file: " + e.getMessage());
		}
		
		// file is okay - determine if Mp3
		String absolutePath = file.getAbsolutePath();
	    // Case-sensitive suffix test, as in the resource constructor.
	    if (absolutePath.lastIndexOf(".mp3") == absolutePath.length() - 4)
	    	isMp3 = true;
		
		// if not Mp3 determine audioFormat etc...
	    if (!isMp3) {
			AudioInputStream audioInputStream = null;
		    try {
				audioInputStream = AudioSystem.getAudioInputStream(file);
				audioFormat = audioInputStream.getFormat();
				audioInputStream.close();
			} 
		    catch (UnsupportedAudioFileException e) {
		    	throw new IllegalArgumentException("Passed sound file format is not supported: " + e.getMessage());
			} 
		    catch (IOException e) {
		    	throw new IllegalArgumentException("Cannot access sound file: " + e.getMessage());
			}
	    }
	}
	
	/**
	 * Player thread.
	 */
	protected class PlayerThread extends Thread {
		
		protected volatile boolean stop = false;
		protected int loopCount = -1;
		
		/**
		 * Constructor. Creates a new player thread.
		 * @param loopCount Specifies the number of cycles for sound playback. (0=loop indefinitly)
		 */
		public PlayerThread(int loopCount) {
			// 0 means loop forever. When loop() passes a negative count, this throws before
			// playerThread is reassigned, and loop() only prints the exception.
			if (loopCount < 0) 
				throw new IllegalArgumentException("Loop number must be non strictly positive!: " + loopCount);
			this.loopCount = loopCount;
		}
		
		@Override
		public void run() {	
			AudioInputStream stream = null;
			SourceDataLine line = null;
			Player player = null;
			
			boolean loopForever = false;
			// loopCount keeps being decremented below zero in this mode; only stop ends the loop.
			if (loopCount == 0)
				loopForever = true;
				
			// actual playing
			do {
				// each pass of each thread reads the bytes through its own stream, from the first byte
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(soundData);
				
				if (isMp3) {
					try {
						player = new Player(byteArrayInputStream); // new Player at every loop because a player cannot be re-used
						// Decoding 10 frames per call lets the stop flag be checked between small
						// chunks.
						while (!player.isComplete() && !stop ) {
							player.play(10);
						}						
					}
					catch (JavaLayerException e) {
						throw new IllegalArgumentException("JLayer error: " + e.getMessage());
					}
				}
				else {
					try {
						// the header is read here, so that only the samples are played
						stream = AudioSystem.getAudioInputStream(byteArrayInputStream);
					}
					catch (Exception e) {
						throw new IllegalArgumentException("Passed sound file format is not supported: " + e.getMessage());
					}

					// connect to sound output stream
		            DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		            try {
						line = (SourceDataLine) AudioSystem.getLine(info);
						line.open();
					}
		            catch (LineUnavailableException e) {
		            	throw new RuntimeException("No sound line available for sound playback!: " + e.getMessage());
					}
		            line.start();

		            // actual writing to output stream
					try {
						int numRead = 0;
						byte[] buffer = new byte[10000];
						// stop is checked only between 10,000-byte chunks, and drain() below still
						// waits for the data already written.
						while ((numRead = stream.read(buffer, 0, buffer.length)) != -1 && !stop) {
							if (numRead > 0)
								line.write(buffer, 0, numRead);
						}
						// wait for the SourceDataLine to play all of the remaining data 
						line.drain();
					} 
					catch (IOException e) {
						// Only sets the stop flag, which ends the loop after the current pass.
						this.interrupt();
					}
				}
				loopCount--;
			} while ( !stop && (loopForever || loopCount > 0) );

			// close stream at the end of playing
			if (isMp3)
				player.close();
			else {
				try {
					stream.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				line.close();
			}
		}
		
		@Override
		public void interrupt() {
			// Replaces Thread.interrupt: the interrupt status is never set and blocking calls are
			// not woken. Playback ends at the next check of stop.
			stop = true;
		}
	}	
	
	/**
	 * Loops the sound in a separated thread (asynchronous).
	 * @param loopCount Specifies the number of cycles for sound playback. (0=loop indefinitly)
	 */
	public void loop(int loopCount) {
		try {
			playerThread = new PlayerThread(loopCount);
			playerThread.setName("Sound player (" + loopCount + " loops)");
			playerThread.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the sound in a separated thread (asynchronous).
	 */
	public void play() {
		try {
			playerThread = new PlayerThread(1);
			playerThread.setName("Sound player");
			playerThread.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops audio playing. 
	 */
	public void stop() {
		if (playerThread != null)
			playerThread.interrupt();
		// Dropping the reference means a second stop() does nothing, even if the thread is still
		// finishing.
		playerThread = null;
	}
	
	/**
	 * Test.
	 */
	public static void main(String[] args) {
		try {
			SoundPlayer soundPlayer = new SoundPlayer(new File("t1sp-johnny4.wav"));
			SoundPlayer soundPlayer2 = new SoundPlayer(new File("door.wav"));

			soundPlayer.loop(0);
			soundPlayer2.loop(0);
			
			echo("Waiting...");
			Thread.sleep(5000);
			echo("Stopping sound 1...");
			soundPlayer.stop();

			echo("Waiting...");
			Thread.sleep(5000);
			echo("Stopping sound 2...");
			soundPlayer2.stop();

			echo("Playing sound 1 once");
			soundPlayer.play();
						
			echo("Waiting...");
			Thread.sleep(5000);

			echo("Playing sound 1 twice");
			soundPlayer.loop(2);
	
			echo("End of main");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void echo(String s) {
		// Logged at the finest level, so it appears only when the logger is configured that low.
		Barricade.logger.finest(s);
	}
	
}
