/*
 * Blocks the calling thread on one shared text box until the user confirms a name of at most 10
 * characters, then restores the previous screen and returns the text. getName waits on the
 * instance's monitor, and commandAction, run for the OK command, notifies it. attach must be
 * called first, because getName reads the stored Main.
 */
package miveto.game.poker.hole;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** 上榜时输入名字的画面 */
final class NameInput extends TextBox implements CommandListener
{
	private static NameInput instance;
	private static Main mainRef;
	private NameInput()
	{
		super("上榜了！输入名字(最多10字符)", "", 10, TextField.ANY);
		addCommand(new Command("确定", Command.OK, 0));
		setCommandListener(this);
	}
	static void attach(Main main) { mainRef = main; }
	static void release()
	{
		mainRef = null;
		instance = null;
	}
	/** 显示输入画面并阻塞至用户确定, 然后回到原画面 */
	static String getName()
	{
		if (instance == null)
		{
			instance = new NameInput();
		}
		Displayable prevScreen = mainRef.getCurrent();
		synchronized(instance)
		{
			// Shown under the lock, so commandAction cannot notify before the wait begins.
			mainRef.showScreen(instance);
			try
			{
				instance.wait();
			}
			catch (Throwable e)
			{
				throw new RuntimeException(e.toString());
			}
		}
		mainRef.showScreen(prevScreen);
		return instance.getString();
	}
	public void commandAction(Command command, Displayable displayable)
	{
		synchronized(instance)
		{
			instance.notify();
		}
	}
}
