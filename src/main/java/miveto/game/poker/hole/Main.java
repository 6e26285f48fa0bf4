/*
 * Entry point of the program. startApp loads shared resources once, builds the splash canvas and
 * the game, and shows the splash; later startApp calls only restore the remembered screen.
 * currentScreen is the screen to return to: showScreen sets it, showAlert sets it when given a
 * next screen, and otherwise showAlert uses it as the screen to show after the alert. The running
 * flag guards startApp and destroyApp, so resources are loaded and released once per run, and
 * showSplash does nothing after shutdown.
 */
package miveto.game.poker.hole;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口。
 * 管理启动画面、游戏画面的初始化, 以及各画面之间的切换。
 */
public final class Main extends MIDlet 
{
	private Displayable currentScreen;
	private SplashCanvas splash;
	private GameScreen game;
	private Alert alert;
	private boolean running;

	//
	// 游戏流程控制方法
	//

	/** 关闭游戏时调用 */
	void exit()
	{
		destroyApp(true);
	}

	/** 显示启动画面。游戏开始时及每场游戏结束后都会显示它 */
	void showSplash()
	{
		if (running)
		{
			System.gc();
			splash.show();
		}
	}

	synchronized Displayable getCurrent() { return Display.getDisplay(this).getCurrent(); }

	/** 开始游戏 */
	void startGame()
	{
		System.gc();
		game.start();
	}

	/** 显示HelpScreen画面 */
	void showHelp() { HelpScreen.show(); }

	//
	// 画面切换方法
	//

	/** 显示警告消息框 */
	synchronized void showAlert(Alert alert, Displayable next)
	{
		// A given next screen becomes the return screen. Without one, the alert returns to the
		// remembered screen, or is shown alone if no screen has been remembered.
		if (next != null)
		{
			// 记下消息框关闭后返回的画面
			currentScreen = next;
			Display.getDisplay(this).setCurrent(alert, currentScreen);
		}
		else if (currentScreen != null)
		{
			Display.getDisplay(this).setCurrent(alert, currentScreen);
		}
		else
		{
			Display.getDisplay(this).setCurrent(alert);
		}
	}

	/** 切换到目的画面。同时指定即将回到的画面为该画面 */
	synchronized void showScreen(Displayable nextAndReturn)
	{
		currentScreen = nextAndReturn;
		Display.getDisplay(this).setCurrent(currentScreen);
	}

	/** 显示错误警告画面 */
	synchronized void showError(String message, String detail, Displayable next)
	{
		if (alert == null)
		{
			// One alert is created and reused by showError and showInfo, so its title and type
			// stay those of whichever call created it.
			alert = new Alert("错误", "", null, AlertType.ERROR);
		}
		// A detail is appended below a separator line.
		alert.setString(detail == null ? message : message + "\n-----\n" + detail);
		alert.setTimeout(Alert.FOREVER); // 错误消息需用户确认后才关闭
		showAlert(alert, next);
	}

	/** 显示异常 */
	synchronized void showException(String message, Throwable e, Displayable next)
	{
		showError(message, e == null ? null : e.toString(), next);
	}

	/** 显示信息。timeout不大于0时, 需用户确认后才关闭 */
	synchronized void showInfo(String message, int timeout, Displayable next)
	{
		if (alert == null)
		{
			alert = new Alert("提示", "", null, AlertType.INFO);
		}
		alert.setString(message);
		if (timeout <= 0)
		{
			timeout = Alert.FOREVER; // 零时间设成永久
		}
		alert.setTimeout(timeout);
		showAlert(alert, next);
	}

	/** 显示消息, 需用户确认后才关闭 */
	synchronized void showMessage(String message, Displayable next)
	{
		showInfo(message, 0, next);
	}
	
	/** 切换画面, 但不记录为返回的画面 */
	synchronized void setScreen(Displayable next)
	{
		Display.getDisplay(this).setCurrent(next);
	}

	//
	// MIDlet定义的一些程序过程方法
	//

	/** 游戏关闭时, 停止游戏线程并释放图片等资源 */
	protected final synchronized void destroyApp(boolean releaseAll)
	{
		if (!running)
		{
			return;
		}

		try
		{
			// Clearing running first makes a repeated call return at once, and it makes
			// showSplash, which the game's onFinish calls, do nothing during shutdown.
			running = false;

			// 通知系统已关闭
			notifyDestroyed();

			// The game thread is stopped before the shared static resources are reset.
			System.out.println("\nClose");
			// 停游戏线程
			game.dispose();
			// 释放画面
			splash.releaseImages();
			HelpScreen.reset();
			NameInput.release();
			TopScores.close();
			ChoiceMenu.reset();
			splash = null;
			game = null;

			// 清除引用
			currentScreen = null;
			alert = null;
		}
		catch (Throwable e)
		{
			// 防止本过程自身扔出异常
			e.printStackTrace();
		}

		System.gc();
	}

	protected final synchronized void pauseApp() {}

	/** 游戏开始时, 装入素材图片等资源。再次启动时恢复原画面 */
	protected final synchronized void startApp()
	{
		if (running)
		{
			showScreen(currentScreen);
		}
		else
		{
			try
			{
				// The menu images and fonts are loaded before any canvas is built. Any failure is
				// rethrown with only its message, and running stays false.
				ChoiceMenu.loadImages(this);
				TopScores.open();
				NameInput.attach(this);
				HelpScreen.setMain(this);
				splash = new SplashCanvas(this);
				game = new GameScreen(this);
				// running is set only after every resource has loaded.
				running = true;
				showSplash();
			}
			catch (Throwable e)
			{
				throw new RuntimeException(e.toString());
			}
		}
	}

}
