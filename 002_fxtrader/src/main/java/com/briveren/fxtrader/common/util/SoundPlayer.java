/*
 * Plays an audio file through a javax.sound Clip on a background thread. The clip is opened on the
 * first play and reused until close is called. The clip is opened and closed under the player's lock;
 * the error flag and closeOnStop are shared between the caller and each playing thread.
 */
package com.briveren.fxtrader.common.util;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class SoundPlayer {
	private String fileName = "";
	private AudioInputStream stream;
	private Clip clip;
	private boolean error = false;
	private boolean closeOnStop = false;

	public SoundPlayer(String fileName) {
		this.fileName = fileName;
	}

	public synchronized void close() {
		if (clip != null && clip.isOpen()) {
			clip.close();
		}
		clip = null;

		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}
		stream = null;
	}

	private void openClip() {
		error = false;
		try {
			stream = AudioSystem.getAudioInputStream(new File(
					fileName));
			AudioFormat format = stream.getFormat();

			// ALAW and ULAW encodings are converted
			// to PCM_SIGNED before playing
			if ((format.getEncoding() == AudioFormat.Encoding.ULAW)
					|| (format.getEncoding() == AudioFormat.Encoding.ALAW)) {
				// The converted stream gets double the sample and frame size, so 8000 Hz 8-bit
				// mono becomes 16-bit frames of 2 bytes, big-endian because of the final true.
				AudioFormat tmp = new AudioFormat(
						AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(),
						format.getSampleSizeInBits() * 2, format.getChannels(),
						format.getFrameSize() * 2, format.getFrameRate(), true);
				stream = AudioSystem.getAudioInputStream(tmp, stream);
				format = tmp;
			}
			// The buffer size is the frame count times the frame size, so 8000 frames of 2 bytes
			// gives 16000. The int cast applies to the frame count before the multiply.
			DataLine.Info info = new DataLine.Info(Clip.class,
					stream.getFormat(), ((int) stream.getFrameLength() * format
							.getFrameSize()));

			if (clip != null && clip.isOpen()) {
				System.out.println("Sound clip already opened");
			}
			else {
				clip = (Clip) AudioSystem.getLine(info);
				clip.open(stream);
			}
		}
		catch (Exception ex) {
			NumberUtil.report(ex);
			error = true;
		}
	}

	/**
	 * closeOnStop is never cleared, so every later play on this instance also closes the clip
	 * after it ends.
	 */
	public boolean playAndClose() {
		closeOnStop = true;
		return play();
	}

	/**
	 * Returns at once with the error flag as it was before the thread runs openClip. A failure to
	 * open during this call only shows up in a later isError or play.
	 */
	public boolean play() {
		(new Thread() {
			@Override
            public void run() {
				Clip c;
				boolean failed;
				synchronized (SoundPlayer.this) {
					if (clip == null || !clip.isOpen()) {
						openClip();
					}
					c = clip;
					failed = error;
				}
				if (!failed) {
					try {
						c.setFramePosition(0);
						c.start();
						while (c.isActive()) {
							try {
								sleep(50);
							}
							catch (Exception ex) {}
						}
						// After the clip stops, the thread waits again for the clip's full length,
						// converted from microseconds to milliseconds; a 2,000,000 µs clip adds
						// 2000 ms.
						try {
							sleep(c.getMicrosecondLength() / 1000);
						}
						catch (Exception ex) {}
						if (closeOnStop) {
							close();
						}
					}
					catch (Exception ex) {
						System.out.println(ex);
					}
				}
				else {
					System.out.println("sound clip has error");
				}
			}
		}).start();
		return (!error);
	}

	public boolean isError() {
		return error;
	}

	public String getFileName() {
		return fileName;
	}
}
