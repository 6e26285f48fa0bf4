/*
 * Shows a logo and then a cover with a four-item menu, and passes the chosen item on to Main. show
 * displays the canvas and starts a thread that clears logoImage after SPLASH_TIME. While logoImage
 * is non-null, paint draws only the logo and keys are ignored. Choosing the top-scores item shows
 * an overlay, which the next select key closes.
 */
package miveto.game.poker.hole;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 启动画面及主菜单 */
final class SplashCanvas extends BaseCanvas implements Runnable, Assets, KeyCodes
{
	private Main main;
	private Image logoImage;
	private Image coverImage;
	// 是否在封面上显示光荣榜
	private boolean showingTopScores;
	// 0=开始游戏, 1=光荣榜, 2=HelpScreen画面, 3=退出
	private int menuIndex;

	SplashCanvas(Main main) throws IOException
	{
		this.main = main;
		logoImage = Image.createImage(LOGO_IMAGE);
		loadCover();
	}

	private void loadCover()
	{
		if (coverImage == null)
		{
			try
			{
				coverImage = Image.createImage(COVER_IMAGE);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e.toString());
			}
		}
	}

	void releaseImages()
	{
		main = null;
		logoImage = null;
		coverImage = null;
	}

	void show()
	{
		menuIndex = 0;
		loadCover();
		System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());		
		
		main.showScreen(this);
		// run never restores logoImage, so the logo thread starts only on the first show.
		if (logoImage != null)
		{
			new Thread(this).start();
		}
	}

	protected void keyPressed(int k)
	{
		// 显示标志期间忽略按键
		if (logoImage != null)
		{
			return;
		}

		// 上/左键
		if ((k == KEY_UP || k == KEY_LEFT) && menuIndex > 0 && !showingTopScores)
		{
			menuIndex--;
			repaint();
		}
		// 下/右键
		else if ((k == KEY_DOWN || k == KEY_RIGHT) && menuIndex < 3
			&& !showingTopScores)
		{
			menuIndex++;
			repaint();
		}
		// 左软键/确定键
		else if (k == KEY_SOFT_LEFT || k == KEY_SELECT)
		{
			if (showingTopScores)
			{
				showingTopScores = false;
				repaint();
				return;
			}

			switch (menuIndex)
			{
				case 0: // 开始游戏
					// The cover is dropped while a game runs, and show reloads it through
					// loadCover.
					coverImage = null;
					main.startGame();
					break;

				case 1: // 光荣榜
					{
						showingTopScores = true;
						repaint();
					}
					break;

				case 2: // HelpScreen画面
					main.showHelp();
					break;

				case 3: // 退出
					main.exit();
					break;
			}
		}
	}

	protected void paint(Graphics g)
	{
		if (logoImage != null)
		{
			g.setColor(0xffffff);
			// Drawing uses fixed 128 by 128 coordinates, with the logo centred at 64, 64.
			g.fillRect(0, 0, 128, 128);
			g.drawImage(logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}

		g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (showingTopScores)
		{
			TopScores.draw(g, 128, 128);
		}
		else
		{
			// MENU_ITEM_Y is indexed by menuIndex, which stays within 0 to 3.
			g.drawImage(ChoiceMenu.pointerCard, 7, MENU_ITEM_Y[menuIndex], Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 显示标志一段时间后转到封面 */
	public void run()
	{
		try
		{
			Thread.sleep(SPLASH_TIME);
		}
		catch (Throwable e)
		{
		}
		// logoImage is cleared even if the sleep is interrupted, so the menu always appears.
		logoImage = null; 
		repaint();
		
	}

}
