/*
 * Shows a help form of game rules and controls, built lazily and held in a static field, through a
 * static Main reference that setMain must set before show is called; the form's one command
 * returns to the splash screen and drops the cached form, so the next show builds it anew.
 */
package miveto.game.poker.hole;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class HelpScreen extends Form implements CommandListener {
	
	//状态数据
	private static Main main;
	private static HelpScreen instance;

	private HelpScreen() {
		super("帮助");
		append(
		  "在陕西流传着一种三人进行的纸牌游戏，该游戏被当地人称为挖坑，慢慢地该游戏在全国火了起来。该游戏需要游戏者机智、灵活，而且还需要一些奸诈。和朋友一起挖个坑，把敌人扔进去吧。\n"
		  + "玩家通过主菜单中的开始游戏选项进入游戏，进入游戏后先根据自己的喜好选择游戏角色（部分机型由于内存较小不选择角色）。开始时玩家拥有筹码为10万，而电脑们各拥有400万的筹码。首先由玩家选择头挖的赌注，最低为5万。赌注共分为3级，每级都为前一级的一半（如头挖10万，二挖5万，三挖2万5）。去掉大小王，并按逆时针顺序发牌，每人得16张牌，另有4张为底。有红心4者开始依次头挖（如果红心4在刚才所提到底牌中，从有红心5者开始挖，以此类推），轮到玩家时可以根据牌的好坏决定是否挖坑，每圈赌注降一级。无论谁挖坑获得桌上的4张底牌后，就要对抗另外两家，从而变为其余两人联手，二打一的形式。有红心4者先出牌。直到某一方输光全部筹码时游戏结束。\n"
		  + "出牌规则：牌点最大者为3，次之为2，再次为A，最小为4；出牌时大压小，无大牌压过上家，则空过，或自愿放弃。可出单张、对（同牌点两张），三头（同牌点三张），四头（同牌点四张），除此外可出单、双、三头、四头联牌（三个以上连续牌点，最大连到K）。挖坑者先出完牌获胜，联手玩家其中一人先出完牌，两人都获胜。每个输家付给每个赢家挖坑时相应级别赌注的筹码。\n"
		  + "游戏有排行榜，玩家游戏中取得的最高筹码超过记录时，就可以把自己的名字写在榜中。努力吧……\n"
		  + "游戏中用导航键选择菜单或要出的牌，OK键或左软键确定，右软键从游戏退回主菜单\n"
		  + "关于:\nwww.studio.example\n"
		);
		addCommand(new Command("主菜单", Command.OK, 0));
		setCommandListener(this);
	}
	
	/**
	 * Clears both statics, so show fails on the null main until setMain is called again.
	 */
	static void reset() {
		main = null;
		instance = null;
	}

	static void setMain(Main main) {
		HelpScreen.main = main;
	}
	
	static void show() {
		if (instance == null) instance = new HelpScreen();
		main.showScreen(instance);
	}

	/**
	 * Any command leads back to the splash screen; nulling instance lets the form and its long
	 * text be freed.
	 */
	public void commandAction(Command c, Displayable d) {
		main.showSplash();
		instance = null;
	}

}
