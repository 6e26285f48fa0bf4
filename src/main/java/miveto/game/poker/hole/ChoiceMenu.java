/*
 * Keeps one popup menu's state in static fields so any canvas can open, drive and draw it. A
 * caller opens the menu with a title, option strings and a result base, forwards key codes to
 * handleKey, and calls paintMenu from its own paint method. handleKey returns resultBase plus the
 * chosen index when the user confirms, and -1 otherwise. A non-null title marks the menu as open,
 * so opening sets it and confirming clears it. loadImages must run before painting, because
 * paintMenu reads the fonts and pointer image it loads.
 */
package miveto.game.poker.hole;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 选择菜单。数据也放在此类内，可在各画面中用作弹出菜单
 */
final class ChoiceMenu implements Assets, KeyCodes
{
	static Image pointerCard;
	static Image pointerUp;
	static Image pointerRight;
	static Font titleFont;
	static Font font;

	/** 菜单标题 */
	static String title;

	/** 选项列表数组 */
	static String[] choices;

	/** 选择结果的基数 */
	static int resultBase;

	/** 当前高光选择项index */
	static int selected;

	/** 选项个数 */
	static int choiceCount;

	/** 打开菜单, 显示全部选项 */
	static void open(String title, String[] choices, int resultBase, Canvas view)
	{
		openWithCount(title, choices, choices.length, resultBase, view);
	}

	/**
	 * 打开菜单。
	 * @param choiceN 显示的选项个数, 不超过choices的长度
	 */
	static void openWithCount(String title, String[] choices, int choiceN, int resultBase, Canvas view)
	{
		// Clamps the requested count to the array length, so choiceN 5 with three choices shows
		// three. A count of zero or less, or an empty array, is rejected before any field changes,
		// which leaves an already open menu untouched.
		choiceCount = Math.min(choiceN, choices.length);
		if (choiceCount <= 0)
		{
			throw new IllegalArgumentException("invalid choiceN or empty choices");
		}

		ChoiceMenu.title = title;
		ChoiceMenu.choices = choices;
		ChoiceMenu.resultBase = resultBase;
		selected = 0;
		view.repaint();
	}

	/** 处理按键。选定时关闭菜单并返回 resultBase + 选中项; 否则返回-1 */
	static int handleKey(int k, Canvas view)
	{
		if (title == null) // 菜单未打开
		{
			return -1;
		}

		// 上/左键
		if ((k == KEY_UP || k == KEY_LEFT) && selected > 0)
		{
			// Movement stops at the first or last item instead of wrapping, and a key at the
			// boundary falls through to return -1.
			selected--;
			view.repaint();
		}
		// 下/右键
		else if ((k == KEY_DOWN || k == KEY_RIGHT) && selected < choiceCount - 1)
		{
			selected++;
			view.repaint();
		}
		// 左软键/确定键
		else if (k == KEY_SOFT_LEFT || k == KEY_SELECT)
		{
			try
			{
				// Clearing title closes the menu before the result is returned, so isOpen is
				// already false when the caller acts on the choice.
				title = null;
				choices = null;
				view.repaint();

				return resultBase + selected;
			}
			finally
			{
				// The return value is computed before finally runs, so the result uses the old
				// index and only then is selected set to -1.
				selected = -1;
			}
		}

		return -1;
	}

	static boolean isOpen() { return title != null; }

	static void paintMenu(Graphics g, int clientWidth, int clientHeight)
	{
		if (title == null)
		{
			return;
		}

		// The content width is the widest option plus a 4-point gap and the pointer width.
		int textWidth = 0;
		for (int i = 0; i < choiceCount; i++)
		{
			textWidth = Math.max(textWidth, font.stringWidth(choices[i]) + 4 + pointerRight.getWidth());
		}

		// Rows are one font height tall with 2 points between them, so three rows of a 12-point
		// font give 3*12 + 2*2 = 40.
		int totalHeight = choiceCount * font.getHeight() + (choiceCount - 1) * 2; // 总高
		long xy = ChoiceMenu.paintTitledPanel(textWidth, totalHeight, title, g, clientWidth, clientHeight);
		// Unpacks the content centre with x from the high 32 bits and y from the low 32 bits.
		// Subtracting half the total height gives the top of the first row.
		int centerX = (int) (xy >> 32);
		// 第一项的上端
		int centerY = (int) (xy & 0xFFFFFFFFL) - (totalHeight >> 1);

		g.setFont(font);
		g.setColor(TEXT_COLOR);

		// 指针纵位置
		int pointerY = centerY;
		// 文字让出指针的位置
		int textX = centerX + (4 + pointerRight.getWidth() >> 1);
		int row = 0;
		while (row < choiceCount)
		{
			// Text is centred half of the pointer width plus gap to the right of the panel centre,
			// which leaves room for the pointer on the left.
			g.drawString(choices[row], textX, centerY, Graphics.TOP | Graphics.HCENTER);

			if (row == selected)
			{
				// The pointer is only drawn once, after the loop, vertically centred on the
				// selected row at the left edge of the content.
				pointerY = centerY + (font.getHeight() >> 1);
			}

			centerY += font.getHeight() + 2;
			row++;
		}

		g.drawImage(pointerRight, centerX - (textWidth >> 1), pointerY, Graphics.LEFT
			| Graphics.VCENTER);
	}

	/** 在窗口中央画面板。返回窗口中心点, 高32位为x, 低32位为y */
	static long paintPanel(int contentWidth, int contentHeight, Graphics g, int clientW, int clientH)
	{
		// 四周各留4点边距
		contentWidth += 8;
		contentHeight += 8;
		// The shift binds looser than the subtraction, so this is (clientW - contentWidth) / 2,
		// which centres the panel.
		int x = clientW - contentWidth >> 1;
		int y = clientH - contentHeight >> 1;

		g.setColor(0x000080);
		g.fillRect(x, y, contentWidth, contentHeight);

		// 边框
		g.setColor(BORDER_COLOR);
		for (int i = 1; i <= 1; i++)
		{
			g.drawRect(x - i, y - i, contentWidth + i + i - 1, contentHeight + i + i - 1);
		}

		// Returns the client centre, not the panel corner. The mask keeps a negative y from
		// spreading sign bits into the x half.
		return ((long) (clientW >> 1) << 32) | (clientH >> 1 & 0xFFFFFFFFL);
	}

	/** 参数为内容宽高。返回内容区中心点, 高32位为x, 低32位为y */
	static long paintTitledPanel(int contentWidth, int contentHeight, String title, Graphics g, int clientW, int clientH)
	{
		// The panel is at least as wide as the title, and a non-empty title adds its height plus 5
		// points.
		contentWidth = Math.max(titleFont.stringWidth(title), contentWidth);
		contentHeight += title.length() <= 0 ? 0 : titleFont.getHeight() + 5;

		long xy = paintPanel(contentWidth, contentHeight, g, clientW, clientH);
		int x = (int) (xy >> 32);
		int y = (int) (xy & 0xFFFFFFFFL);

		// With a title, the returned centre moves down by half of the title height plus 5, so
		// content sits below the title; a 16-point title shifts it by (16 + 5) >> 1 = 10.
		if (title.length() > 0)
		{
			// 绘制标题
			g.setFont(titleFont);
			g.setColor(0xffff80);
			// 标题显在面板上方
			g.drawString(title, x, y - (contentHeight >> 1), Graphics.TOP | Graphics.HCENTER);
			// 中心下移, 让出标题位置
			xy = ((long) x << 32) | (y + (titleFont.getHeight() + 5 >> 1) & 0xFFFFFFFFL);
		}

		return xy;
	}

	static void reset()
	{
		pointerCard = pointerUp = pointerRight = null;
		titleFont = font = null;
		title = null;
		choices = null;
	}

	static void loadImages(Main main) throws IOException
	{
		pointerRight = Image.createImage(POINTER_RIGHT_IMAGE);
		pointerUp = Image.createImage(POINTER_UP_IMAGE);
		pointerCard = Image.createImage(POINTER_CARD_IMAGE);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// selected starts at -1, so nothing counts as highlighted until a menu is opened.
		selected = -1;
	}

} // class ChoiceMenu
