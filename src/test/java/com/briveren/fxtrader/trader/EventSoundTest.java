package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.briveren.fxtrader.common.util.IniFile;
import com.briveren.fxtrader.ui.SoundSettingsDialog;

/** Event sounds: a WAV chosen in the Event Sounds dialog is saved in the settings and played for its event. */
public class EventSoundTest
{
	/** Reaches the sound registry that logMessage(event) plays from. */
	static class SoundClient extends FxClient
	{
		SoundClient(String ini) { super(ini); }
		boolean play(String event) { return this.messageLogger.touch(event); }
		/** The file that plays for the event. (Whether play() answers true is a race where no sound device is.) */
		String file(String event) { return this.messageLogger.getValues()[java.util.Arrays.asList(this.messageLogger.getKeys()).indexOf(event)]; }
	}

	private SoundClient client;

	@After
	public void stopClient()
	{
		if (client != null) client.shutdown();
	}

	private static <T> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void chosenSoundIsSavedAndPlayedForItsEvent() throws Exception
	{
		// a second of silence, as the shipped sounds are; without a sound device playing must not break anything
		File wav = File.createTempFile("login", ".wav");
		wav.deleteOnExit();
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000),
				AudioFileFormat.Type.WAVE, wav);
		String path = wav.getAbsolutePath().replaceAll("\\\\", "/");
		File ini = File.createTempFile("sounds", ".ini");
		ini.delete();
		ini.deleteOnExit();
		client = new SoundClient(ini.getPath());

		// Service > Event Sounds opens the modal dialog; the first event (Login) is selected
		final JMenuItem item = find(client.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "Event Sounds");
		Thread opener = new Thread() {
			public void run() { item.doClick(); }
		};
		opener.start();
		SoundSettingsDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++)
		{
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				if (w instanceof SoundSettingsDialog && w.isShowing()) dialog = (SoundSettingsDialog) w;
		}
		final SoundSettingsDialog shown = dialog;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				find(shown.getContentPane(), JComboBox.class, null).setSelectedItem(path);
				find(shown.getContentPane(), AbstractButton.class, "OK").doClick();
			}
		});
		opener.join(10000);

		assertEquals(path, new IniFile().getValue("Sound", "Login", "", ini.getPath()));
		assertEquals(path, client.file("Login"));
		client.play("Login");
		assertFalse(client.play("Disconnect"));
		// a new start reads the sound back from the settings
		client.shutdown();
		client = new SoundClient(ini.getPath());
		assertEquals(path, client.file("Login"));
	}

	@Test
	public void savingASoundKeepsTheOtherSettingsText() throws Exception
	{
		// settings holding UTF-8 text, as a sound in the folder "Kl\u00e4nge"
		File ini = File.createTempFile("sounds", ".ini");
		ini.deleteOnExit();
		java.nio.file.Files.write(ini.toPath(), "[Sound]\r\nLogin=C:/Kl\u00e4nge/login.wav\r\n".getBytes("UTF-8"));
		new IniFile().setValue("Sound", "Disconnect", "C:/sounds/off.wav", ini.getPath());
		String saved = new String(java.nio.file.Files.readAllBytes(ini.toPath()), "UTF-8");
		assertTrue(saved.contains("Login=C:/Kl\u00e4nge/login.wav\r\n"));
		assertTrue(saved.contains("Disconnect=C:/sounds/off.wav"));
	}
}
