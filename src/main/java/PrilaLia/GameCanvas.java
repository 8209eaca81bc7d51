/*
 * Draws every screen of a penguin racing game on a fixed 176x208 Nokia full-screen canvas and
 * queues keypad input for a game loop that runs elsewhere. paint picks what to draw from state (-2
 * and -1 for the splash logos, 0 for the studio logo, 1 for the title and menu pages, 2 for the
 * race, 100 and 3 for the result screens), and within a state from scene, subMode and animPhase;
 * this class reads those values but only resetRound sets any of them. The race reads level data
 * from the TileMap in state2 and the penguin from player, which is built on the same TileMap.
 * paint also changes some of that data: it counts down spawn slots, retires sprites and clears the
 * key-light flags. Images load in the constructor, and loadMenuImages and loadSceneImages swap the
 * menu set for the race set. keyPressed queues key codes, and processKeys turns the head of the
 * queue into boolean flags until resetKeyFlags clears them. Best stage times live in stageTimes
 * and persist as one record.
 */
package PrilaLia;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// ============================================================
// Class: GameCanvas
// Extends FullCanvas. Handles all rendering and keypad input.
// ============================================================
public class GameCanvas extends FullCanvas{
	/**
	 * paint starts in the first splash branch because state begins at -2.
	 */
	protected int state=-2; 
	/**
	 * Images shared by several screens. The constructor loads most of them. loadSceneImages drops
	 * the splash and menu images (companyLogo, developerLogo, flashImage, logoImage, menuImage)
	 * before the race images are loaded.
	 */
	private Image companyLogo=null,logoImage=null,bgImage=null,snowImage=null,statusImage=null,iceImage=null,skyImage=null,penguinImage=null,
	iconImage=null,menuImage=null,cloudImage,shadowImage=null,keyImage=null,narImage=null,waterImage=null,cpImage=null,fontImage=null,developerLogo=null,
	flashImage=null;
	/**
	 * Race-only images. loadSceneImages loads each one only if it is null, and loadMenuImages sets
	 * sceneryImage and snowmanImage back to null.
	 */
	protected Image sceneryImage,holdbackImage,snowmanImage;
	Image demoImage = null; // 试玩版提示图片
	Image monternetLogo=null,mboxLogo=null;
	/**
	 * Step counter for the logo screens. In state -2 the lower strip of the logo is revealed
	 * logoAnimStep*10 px wide, and its top band appears once the step passes 10. In state 0 it
	 * moves the studio logo and picks the flash frame.
	 */
	int logoAnimStep=0;
	/**
	 * snowY is the top of the ground strip, and the water row is drawn 44 px below it. groundY is
	 * the baseline for the obstacle sprites taken from tiles[i][1].
	 */
	protected int groundY=145,snowY=121;
	int frameTick=0;
	/**
	 * Source of the jitter, random frame switches, panel shake and sparkle placement in paint.
	 * nextInt()%n can be negative, so an offset such as nextInt()%5 ranges from -4 to 4.
	 */
	Random random=new Random(); 
	/**
	 * Number of red dots, 9 px apart, drawn on the settings page (menuPage 1).
	 */
	int pointCount=0;
	/**
	 * Source rectangles {x, y, width, height} in holdbackImage. paint indexes rows 0, 1, 2 and 5
	 * by tiles[i][1], and uses rows 3 and 4 for spawn slots of kind 3 and 4 and for the first
	 * breaking frame of kind 99.
	 */
	protected int[][] spriteFrames={
		{0,0,12,40},{12,0,12,32},{30,0,16,32},{52,0,36,20},{54,20,35,20},{54,40,28,15}};
	/**
	 * Source rectangles {x, y, width, height} in sceneryImage, indexed by the kind in slots[i][0].
	 */
	protected int[][] tileRects={{0,0,14,19},{15,0,12,19},{0,19,14,11},{28,0,17,15}};
	private int screenWidth=0,screenHeight=0;
	/**
	 * Input flags that processKeys sets and resetKeyFlags clears. keyPressed sets inputPending
	 * directly.
	 */
	protected boolean keyUp=false,keyDown=false,keyLeft=false,keyRight=false,keyFire=false,keyZero=false,inputPending=false;
	/**
	 * The four *Lit flags make paint draw the matching on-screen direction dot dark. paint clears
	 * each flag after drawing it, so one set lasts one frame. softKeyLeft and softKeyRight belong
	 * to the processKeys group above.
	 */
	protected boolean softKeyRight=false,softKeyLeft=false,keyUpLit=false,keyDownLit=false;
	protected boolean keyLeftLit=false,keyRightLit=false;
	/**
	 * keyCount is the number of queued keys. keyBufferSize limits how much of keyBuffer is used.
	 * queueKey accepts a key only while keyCount < keyBufferSize-1, so at most 3 keys wait at
	 * once.
	 */
	protected int keyCount=0,keyBufferSize=4;
	/**
	 * The value 127 marks an empty slot. The array has six entries, but only the first
	 * keyBufferSize of them are read or cleared.
	 */
	protected byte[] keyBuffer={127,127,127,127,127,127};
	protected int keyIndex=0;
	/**
	 * True from keyPressed until keyReleased or shiftKeyBuffer. While it is true, queueKey ignores
	 * new presses and processKeys keeps the head key, so a held key sets its flag again on every
	 * processKeys call.
	 */
	protected boolean keyHeld=false;
	/**
	 * Animation phase read throughout paint. resetRound sets it to 8. Many formulas use
	 * 8-animPhase or 4-animPhase. For example, scene 0 shifts the whole title background up by
	 * animPhase*24 px, which is 192 px at 8.
	 */
	protected int animPhase=8;
	protected boolean unusedFlagAp=false,paused=false,ended=false,playActive=false;
	/**
	 * Picks the title-sequence picture drawn in state 1, from 0 to 10.
	 */
	protected int scene=0;
	/**
	 * subState 1 turns on the menu pages in scene 10. menuPage picks the page (1 settings, 2 help,
	 * 3 info list, 4 records) and also the menu label cell in fontImage. cursorSide picks which
	 * settings row is highlighted. selectedCell, from 1 to 9, picks the highlighted grid cell.
	 * subMode is the phase of a card, panel or result screen.
	 */
	protected int subState=0,menuPage=0,cursorSide=0,selectedCell=1,subMode=0;
	/**
	 * While loading is true, paint draws only the loading screen, whatever state holds.
	 * loadingTick sets the number of dots (tick%3) and the bar width tick*7+1; 14 ticks give 99 px
	 * against a 98 px outline.
	 */
	protected int loadingTick=0;
	protected boolean loading=false;
	private Display display=null;
	/**
	 * Level data shared with player. level is 1-based and indexes every per-level array through
	 * level-1.
	 */
	protected TileMap state2=null;
	protected Penguin player=null;
	/**
	 * Its parity blinks the card icon in the race HUD.
	 */
	protected byte blinkTick=0;
	/**
	 * Help text that paint lays out one character at a time on menuPage 2. Each '\n' forces a line
	 * break, and long lines wrap by pixel width.
	 */
	static String rulesText="      极地运动会隆重开幕！我们全能的坏企鹅也报名参加了。为了讨可爱的妮可欢心，一定要好好表现，勇夺锦标哦！\n" +
	"操作指南：\n" +
	"向左加速：左键\n" +
	"向右加速：右键\n" +
	"下蹲：下键\n" +
	"跳跃：上键\n" +
	"大力跳：下蹲按跳\n" +
	"放弃赛点：0\n" +
	"比赛规则：\n" +
	"在最短时间内越过障碍到达终点。落入冰洞、落水、撞上雪人、被雪球砸到，均视为违例。" +
	"每次违例都将被黄牌警告，并返回前一赛点重新起跑。赛点用小红旗标出。当黄牌累计得到红牌时，将被淘汰出局。\n" +
	"比赛技巧：\n" +
	"一、时刻注意左下角速度值，不同速度将导致完全不同的结果哦！\n" +
	"二、下蹲大力跳更高更远，飞渡冰海的感觉非常棒！\n" +
	"三、湿滑的赛道上，踩着滑板的你是无法完全停下的！\n" +
	"四、欲速则不达，时机和节奏感才能保证冰上运动的爽快！\n" +
	"五、尽量不要撞碎浮冰，否则……\n" +
	"六、按0可以放弃当前赛点，但是，尽力做一只倔强的坏企鹅吧！\n" +
	"服务电话：\n" +
	"0000-0000000\n" +
	"000000000000\n" +
	"服务邮箱：\n" +
	"service@studio.example";
	/**
	 * Per-level tables indexed by level-1, nine entries each: stage names, result messages by
	 * outcome (0 slower, 1 near the record, 2 new best) and track-condition labels.
	 */
	static String[] stageNames={"第一赛道","第二赛道","第三赛道","第四赛道","第五赛道","第六赛道","第七赛道","第八赛道","最终赛道"};
	static String[] resultMessages={"不要气馁，加油啊！","   还可以更好！  ","耶，赛道最好成绩！"};
	/**
	 * Shown on the level intro card next to the allowed card count.
	 */
	static String[] trackStatus={"   干燥   ","   湿滑   ","   干燥   ","   干燥   ","   湿滑   ","   干燥   ","   干燥   ","异常湿滑 ","异常湿滑"};
	static String[] stageHints={"极地运动会隆重开幕！美丽的妮可在终点线等着你呢！","溜冰可以很快，但踩着滑板是无法停下来的哦！",
			"掌握好连续跳跃的时机和力度，来个凌波微步！","浮冰是方便又危险的落点，绝不能被碰撞，小心哦！","随时注意躲开雪人和他投掷的雪球！",
	"小心，被障碍困住后就只能按 0 求助了！","小心利用浮冰跳跃，撞碎了可能导致比赛结束哦！","谁说企鹅不会飞？不要翅膀，用你的滑板！","最后的赛道！朝着终点线上的妮可前进，加油！"};
	static String[] menuItems={"开始","设置","帮助","寻宝","赛况","退出"};
	protected boolean showingTrackCard=false;
	/**
	 * Entries for menu page 3, shown nine per page from index 9*bountyPage. 28 entries fill pages
	 * 0 to 3, and page 3 holds a single line.
	 */
	static String[] infoTexts={"新热力最劲推介","  王牌小兵系列：","    《3D坦克大战》","    《3D机甲特勤》","    《3D特种精英》","    《火星任务》","    《敌后武工队》","    《王牌小兵》","  坏企鹅系列：","    《极地运动家》","    《太空骇客》","    《炼狱魔龙》","    《冰岛惊魂》","    《坏企鹅》","    《坏企鹅II》","  十三姨探案系列：","    《孤岛迷案》","  纳米系列：","    《纳米小子》","  角色扮演：","    《魔龙传奇》","  恶搞动作游戏：","    《魔兔之月》","尽在梦网百宝箱：","  Wap地址：","mbox.monternet.com","  Web地址：","www.studio.example"};
	int bountyPage=0;
	/**
	 * Start index in rulesText of each help page. Page 0 starts at 0. Drawing page p writes the
	 * start of page p+1, so page p+1 is correct only after page p has been painted.
	 */
	private short[] textStarts=new short[10];
	protected short textPage=0;
	/**
	 * Best time per level, in the units of state2.frame, which drawTime shows as hh:mm:ss. Zero
	 * means no record. paint reads only the first nine entries through level-1, but loadRecords
	 * and saveRecords read and write all ten as ints.
	 */
	int[] stageTimes={0,0,0,0,0,0,0,0,0,1};
	/**
	 * Rows {level, first column, last column, sprite frame}. Columns are 16 px wide. paint draws
	 * each row of the current level as a base spanning the columns, with a 12x14 sprite chosen by
	 * frame*12 in narImage.
	 */
	protected int[][] obstacles={{1,6,8,1},{1,6,8,1},{1,9,9,2},{1,17,20,1},{1,21,21,2},{1,50,51,2},
	{1,54,56,1},{1,57,57,2},{1,101,107,1},{1,108,109,3},{1,110,110,2},{2,144,144,2},{2,154,154,2},{2,165,165,2},{4,23,24,0},{4,33,33,1},{4,34,34,2},{5,15,18,1},{5,19,19,3},{5,20,20,2},{5,66,69,1},{5,71,74,3},{5,75,75,2},{6,77,79,0},{6,107,113,1},{6,114,117,3},{6,118,118,2}};
	/**
	 * Two-frame animation switches. waterFlipped moves every water slice by 16 px. sceneryFlipped
	 * holds the upper or fixed frame instead of a random or lower one.
	 */
	protected boolean sceneryFlipped=false,waterFlipped=false;
	/**
	 * Its parity decides whether paint draws demoImage in the top right corner at the end of every
	 * frame.
	 */
	int blinkCounter=0;
	public GameCanvas(Display disp){
		display=disp;
		// The Penguin gets the same TileMap, so the player and the renderer read one shared copy
		// of the level state.
		state2=new TileMap();
		player=new Penguin(state2);
		// Cached once at construction. paint mixes these with hard-coded 176x208 rectangles.
		screenWidth=getWidth();
		screenHeight=getHeight();
		// All images load inside one try. The first failure skips every later load, which leaves
		// those images null, and the exception is swallowed.
		try{
			companyLogo=Image.createImage("/pics/company_logo.png");
			developerLogo=Image.createImage("/pics/simlife.png");
			flashImage=Image.createImage("/pics/flash.png");
			bgImage=Image.createImage("/pics/bg.png");
			waterImage=Image.createImage("/pics/water.png");
			skyImage=Image.createImage("/pics/seasky.png");
			snowImage=Image.createImage("/pics/snow.png");
			iceImage=Image.createImage("/pics/ice.png");
			iconImage=Image.createImage("/pics/icon.png");
			keyImage=Image.createImage("/pics/key.png");
			narImage=Image.createImage("/pics/nar.png");
			fontImage=Image.createImage("/pics/font.png");
			shadowImage=Image.createImage("/pics/shadow.png");
			statusImage=Image.createImage("/pics/status.png");
			monternetLogo=Image.createImage("/pics/monternet_logo.png");
			mboxLogo=Image.createImage("/pics/mbox_logo.png");
			cloudImage=Image.createImage("/pics/cloud.png");
			cpImage=Image.createImage("/pics/cp.png");
			demoImage = Image.createImage("/demo.png");
		}
		catch(Exception e){}
		// Best times are read before the first paint so the records page and result screens have
		// them.
		loadRecords();
	}
	public void showCanvas(){
		display.setCurrent(this);
	}
	/**
	 * Integer power by repeated multiplication. A negative exponent gives 0, for example
	 * power(2,-1)=0, which lets title formulas such as animPhase*power(2,animPhase-1) reach 0 at
	 * animPhase 0. power(2,3)=8. Large inputs overflow int silently.
	 */
	public int power(int n,int p){
		int r=1;
		int i;
		if(p<0){
			r=0;
		}
		else if(p==0){
			r=1;
		}
		else if(p==1){
			r=n;
		}
		else{
			for(i=0;i<p;i++){
				r*=n;
			}
		}
		return r;
	}
	/**
	 * Returns the round to its starting phase: subMode 0, animPhase 8, no flags, an empty key
	 * queue, no intro card and not paused.
	 */
	public void resetRound(){
		subMode=0;
		animPhase=8;
		resetKeyFlags();
		clearKeyBuffer();
		showingTrackCard=false;
		paused=false;
	}
	/**
	 * Drops the splash and menu images and calls System.gc before loading, so both image sets are
	 * not held at once. Race images already loaded are kept. cloudImage is reloaded on every call.
	 * A failed load only prints a message and leaves the image null.
	 */
	public void loadSceneImages(){
		if(companyLogo != null){
			companyLogo=null;
			developerLogo=null;
			flashImage=null;
		}
		if(logoImage != null){
			logoImage=null;
			menuImage=null;
		}
		System.gc();
		try{
			if(sceneryImage==null){
				sceneryImage=Image.createImage("/pics/scenery.png");
			}
			if(holdbackImage==null){
				holdbackImage=Image.createImage("/pics/holdback.png");
			}
			if(penguinImage==null){
				penguinImage=Image.createImage("/pics/penguin.png");
			}
			if(snowmanImage==null){
				snowmanImage=Image.createImage("/pics/snowman.png");
			}
			cloudImage=Image.createImage("/pics/cloud.png");
		}
		catch(Exception e){
			System.out.println("load image error");
		}
	}
	/**
	 * Mirror of loadSceneImages. It frees penguinImage, snowmanImage and sceneryImage, collects
	 * garbage, then loads the logo and menu images if they are missing. holdbackImage and
	 * cloudImage stay loaded.
	 */
	public void loadMenuImages(){
		if(penguinImage != null){
			penguinImage=null;
		}
		if(snowmanImage != null){
			snowmanImage=null;
		}
		if(sceneryImage != null){
			sceneryImage=null;
		}
		System.gc();
		try{
			if(logoImage==null){
				logoImage=Image.createImage("/pics/logo.png");
			}
			if(menuImage==null){
				menuImage=Image.createImage("/pics/menu.png");
			}
		}
		catch(Exception e){
			System.out.println("load image error");
		}
	}
	/**
	 * Opens or creates the store "saver" and reads ten ints from every record in enumeration
	 * order. If more than one record exists, the last one read wins. Any exception, such as a
	 * record shorter than 40 bytes, is printed, and stageTimes keeps whatever values were already
	 * read.
	 */
	void loadRecords(){
		try{
			RecordStore recordStore = RecordStore.openRecordStore("saver",true);
			RecordEnumeration enumeration=recordStore.enumerateRecords(null,null,true);
			while(enumeration.hasNextElement()){
				int index=enumeration.nextRecordId();
				ByteArrayInputStream inStream = new ByteArrayInputStream(recordStore.getRecord(index) );
				DataInputStream dataInStream =new DataInputStream(inStream);
				// The record layout is stageTimes.length big-endian ints in array order, the same
				// layout saveRecords writes.
				for(int i=0;i<stageTimes.length;i++){
					stageTimes[i]=dataInStream.readInt();
				}
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("error in reading--"+e.toString());
		}
		System.gc();
	}
	/**
	 * Writes all of stageTimes as 40 bytes. It overwrites the first enumerated record, or adds one
	 * if the store is empty, so the store keeps a single record. Failures are printed and
	 * otherwise ignored.
	 */
	void saveRecords(){
		try{
			ByteArrayOutputStream outStream=new ByteArrayOutputStream();
			DataOutputStream dataOutputStream=new DataOutputStream(outStream);
			for(int i=0;i<stageTimes.length;i++){
				dataOutputStream.writeInt(stageTimes[i]);
			}
			byte[] bytes=outStream.toByteArray();
			RecordStore recordStore=RecordStore.openRecordStore("saver",true);
			RecordEnumeration enumeration=recordStore.enumerateRecords(null,null,true);
			enumeration.reset();
			if(enumeration.hasNextElement()){
				recordStore.setRecord(enumeration.nextRecordId(),bytes,0,bytes.length);
			}
			else{
				recordStore.addRecord(bytes,0,bytes.length);
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("error in storing--"+e.toString());
		}
		System.gc();
	}
	/**
	 * Redraws the whole screen for the current state. Besides drawing, it counts down breaking
	 * spawn slots, retires hit sprites, clears the *Lit key flags and frees the splash logos on
	 * first entry to state 0. The same number of repaints therefore advances those effects by the
	 * same amount.
	 */
	public void paint(Graphics g){
		// The loading screen takes priority over every state.
		if(loading){
			g.setClip(0,0,screenWidth,screenHeight);
			g.setColor(118,250,255);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.setColor(13226);
			g.setFont(Font.getFont(32,0,8));
			// One, two or three dots cycle with loadingTick%3. Tick 4 shows two dots.
			if(loadingTick%3==0){
				g.drawString("载 入 中.",63,85,Graphics.TOP|Graphics.LEFT);
			}
			else if(loadingTick%3==1){
				g.drawString("载 入 中. .",63,85,Graphics.TOP|Graphics.LEFT);
			}
			else if(loadingTick%3==2){
				g.drawString("载 入 中. . .",63,85,Graphics.TOP|Graphics.LEFT);
			}
			g.setColor(0);
			// The outline is 98x2 at x 39. The fill is 1 px high and loadingTick*7+1 wide, so tick
			// 10 gives 71 px.
			g.drawRoundRect(39,135,98,2,2,2);
			g.setColor(13226);
			g.fillRoundRect(39,136,loadingTick*7+1,1,2,2);
		}
		else if(state==-2){
			g.setColor(0xffffff);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.setClip(0,(screenHeight-monternetLogo.getHeight())/2,screenWidth,55);
			if(logoAnimStep>10)
				g.drawImage(monternetLogo,(screenWidth-monternetLogo.getWidth())/2,(screenHeight-monternetLogo.getHeight())/2,Graphics.TOP|Graphics.LEFT);
			// The strip clip starts at the logo's left edge, so the reveal grows left to right.
			g.setClip((screenWidth-monternetLogo.getWidth())/2,(screenHeight-monternetLogo.getHeight())/2+55,logoAnimStep*10,40);
			g.drawImage(monternetLogo,(screenWidth-monternetLogo.getWidth())/2,(screenHeight-monternetLogo.getHeight())/2,Graphics.TOP|Graphics.LEFT);
		}
		else if(state==-1){
			g.setColor(0xffffff);
			g.setClip(0,0,screenWidth,screenHeight);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.drawImage(mboxLogo,(screenWidth-mboxLogo.getWidth())/2,(screenHeight-mboxLogo.getHeight())/2,Graphics.TOP|Graphics.LEFT);
		}
		else if(state==0){
			if(monternetLogo!=null){
				monternetLogo=null;
				mboxLogo=null;
				System.gc();
			}
			int flashY=0;
			g.setClip(0,0,176,208);
			g.setColor(14474460);
			g.fillRect(0,0,176,208);
			g.setColor(0);
			g.drawRect(0,0,175,207);
			g.drawImage(developerLogo,(176-developerLogo.getWidth())/2,185,Graphics.TOP|Graphics.LEFT);
			// The logo drops 14 px per step from y -2 at step 0 (12, 26, 40) and rests at 54 from
			// step 4.
			if(logoAnimStep<5){
				flashY=54-(4-logoAnimStep)*14;
			}
			else{
				flashY=54;
			}
			g.drawImage(companyLogo,(176-companyLogo.getWidth())/2,flashY,Graphics.TOP|Graphics.LEFT);
			// The flash sits 54 px into the logo. flashImage is a grid of 8x9 cells. Steps 6 to 12
			// show the cells at offsets (0,0), (8,0), (0,9), (0,18) with a taller clip, (8,9),
			// (8,18) and then (8,27) for every later step.
			int flashX=(176-companyLogo.getWidth())/2+54;
			int animSubStep=0;
			flashY=57;
			if(logoAnimStep==6){
				g.setClip(flashX,flashY,8,9);
				g.drawImage(flashImage,flashX,flashY,Graphics.TOP|Graphics.LEFT);
			}
			else if(logoAnimStep==7){
				g.setClip(flashX,flashY,8,9);
				g.drawImage(flashImage,flashX-8,flashY,Graphics.TOP|Graphics.LEFT);
			}
			else if(logoAnimStep==8){
				g.setClip(flashX,flashY,8,9);
				g.drawImage(flashImage,flashX,flashY-9,Graphics.TOP|Graphics.LEFT);
			}
			else if(logoAnimStep==9){
				g.setClip(flashX,flashY-1,8,11);
				g.drawImage(flashImage,flashX,flashY-1-18,Graphics.TOP|Graphics.LEFT);
			}
			else if(logoAnimStep==10){
				g.setClip(flashX,flashY,8,9);
				g.drawImage(flashImage,flashX-8,flashY-9,Graphics.TOP|Graphics.LEFT);
			}
			else if(logoAnimStep==11){
				g.setClip(flashX,flashY,8,9);
				g.drawImage(flashImage,flashX-8,flashY-18,Graphics.TOP|Graphics.LEFT);
			}
			else if(logoAnimStep>11){
				g.setClip(flashX,flashY,8,9);
				g.drawImage(flashImage,flashX-8,flashY-27,Graphics.TOP|Graphics.LEFT);
			}
		}
		else if(state==1){
			// Title sequence. Scenes 1 to 3 bring in the logo, the icon and the menu bar. Scenes 4
			// and 5 are the idle menu. Scenes 6 to 8 remove them in reverse order. Scene 9 slides
			// a sky-coloured block, and scene 10 shows the menu pages.
			if(scene==0){
				drawScrolledBackground(g,0-animPhase*24);
			}
			else if(scene==1){
				drawScrolledBackground(g,0);
				// The logo flies in along offsets animPhase*2^animPhase right and
				// animPhase*2^(animPhase-1) up. At animPhase 4 it is at (96, 20), and at 0 it
				// rests at (32, 52).
				g.setClip(32+animPhase*power(2,animPhase),52-animPhase*power(2,animPhase-1),110,61);
				g.drawImage(logoImage,32+animPhase*power(2,animPhase),52-animPhase*power(2,animPhase-1),Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==2){
				drawScrolledBackground(g,0);
				g.setClip(32,52,110,61);
				g.drawImage(logoImage,32,52,Graphics.TOP|Graphics.LEFT);
				g.setClip(68-animPhase*power(2,animPhase-1),53-animPhase*power(2,animPhase-2),22,24);
				g.drawImage(iconImage,68-animPhase*power(2,animPhase-1),53-animPhase*power(2,animPhase-2),Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==3){
				drawScrolledBackground(g,0);
				g.setClip(32,52,110,61);
				g.drawImage(logoImage,32,52,Graphics.TOP|Graphics.LEFT);
				g.setClip(68,53,22,24);
				g.drawImage(iconImage,68,53,Graphics.TOP|Graphics.LEFT);
				g.setClip(69+animPhase*power(2,animPhase-1),129,39,25);
				g.drawImage(menuImage,69+animPhase*power(2,animPhase-1),129,Graphics.TOP|Graphics.LEFT);
				g.setClip(78+animPhase*power(2,animPhase-1),139,21,11);
				// The label is a 21x11 cell of fontImage in column menuPage/4 and row menuPage%4.
				// menuPage 5 shifts the sheet 21 px left and 11 px up.
				g.drawImage(fontImage,78+animPhase*power(2,animPhase-1)-menuPage/4*21,139-menuPage%4*11,Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==4){
				drawScrolledBackground(g,0);
				g.setClip(32,52,110,61);
				g.drawImage(logoImage,32,52,Graphics.TOP|Graphics.LEFT);
				g.setClip(68,53,22,24);
				g.drawImage(iconImage,68,53,Graphics.TOP|Graphics.LEFT);
				g.setClip(69,129,39,25);
				g.drawImage(menuImage,69,129,Graphics.TOP|Graphics.LEFT);
				g.setClip(78,139,21,11);
				g.drawImage(fontImage,78-menuPage/4*21,139-menuPage%4*11,Graphics.TOP|Graphics.LEFT);
				if(animPhase%2==0){
					g.setClip(47,138,13,11);
					g.drawImage(menuImage,8,138,Graphics.TOP|Graphics.LEFT);
					g.setClip(115,138,13,11);
					g.drawImage(menuImage,76,127,Graphics.TOP|Graphics.LEFT);
				}
			}
			else if(scene==5){
				drawScrolledBackground(g,0);
				g.setClip(32,52,110,61);
				g.drawImage(logoImage,32,52,Graphics.TOP|Graphics.LEFT);
				g.setClip(68,53,22,24);
				g.drawImage(iconImage,68,53,Graphics.TOP|Graphics.LEFT);
				g.setClip(69,129,39,25);
				g.drawImage(menuImage,69,129,Graphics.TOP|Graphics.LEFT);
				g.setClip(78,139,21,11);
				g.drawImage(fontImage,78-menuPage/4*21,139-menuPage%4*11,Graphics.TOP|Graphics.LEFT);
				g.setClip(47,138,13,11);
				g.drawImage(menuImage,8,138,Graphics.TOP|Graphics.LEFT);
				g.setClip(115,138,13,11);
				g.drawImage(menuImage,76,127,Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==6){
				drawScrolledBackground(g,0);
				g.setClip(32,52,110,61);
				g.drawImage(logoImage,32,52,Graphics.TOP|Graphics.LEFT);
				g.setClip(68,53,22,24);
				g.drawImage(iconImage,68,53,Graphics.TOP|Graphics.LEFT);
				g.setClip(69-(4-animPhase)*power(2,4-animPhase),129,39,25);
				g.drawImage(menuImage,69-(4-animPhase)*power(2,4-animPhase),129,Graphics.TOP|Graphics.LEFT);
				g.setClip(78-(4-animPhase)*power(2,4-animPhase),139,21,11);
				g.drawImage(fontImage,78-(4-animPhase)*power(2,4-animPhase)-menuPage/4*21,139-menuPage%4*11,Graphics.TOP|Graphics.LEFT);
				g.setClip(47-(4-animPhase)*power(2,4-animPhase),138,13,11);
				g.drawImage(menuImage,8-(4-animPhase)*power(2,4-animPhase),138,Graphics.TOP|Graphics.LEFT);
				g.setClip(115-(4-animPhase)*power(2,4-animPhase),138,13,11);
				g.drawImage(menuImage,76-(4-animPhase)*power(2,4-animPhase),127,Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==7){
				drawScrolledBackground(g,0);
				g.setClip(32,52,110,61);
				g.drawImage(logoImage,32,52,Graphics.TOP|Graphics.LEFT);
				g.setClip(68-(4-animPhase)*power(2,4-animPhase),53-(4-animPhase)*power(2,4-animPhase),22,24);
				g.drawImage(iconImage,68-(4-animPhase)*power(2,4-animPhase),53-(4-animPhase)*power(2,4-animPhase),Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==8){
				drawScrolledBackground(g,0);
				g.setClip(32+(4-animPhase)*power(2,4-animPhase-1),52-(4-animPhase)*power(2,4-animPhase),110,61);
				g.drawImage(logoImage,32+(4-animPhase)*power(2,4-animPhase-1),52-(4-animPhase)*power(2,4-animPhase),Graphics.TOP|Graphics.LEFT);
			}
			else if(scene==9){
				g.setColor(118,250,255);
				g.setClip(0,0-animPhase*24,screenWidth,screenHeight);
				g.fillRect(0,0-animPhase*24,screenWidth,screenHeight);
			}
			else if(scene==10){
				// The menu pages draw only when subState is 1. Otherwise scene 10 draws nothing
				// over the previous frame.
				if(subState==1){
					g.setColor(118,250,255);
					g.setClip(0,0,screenWidth,screenHeight);
					g.fillRect(0,0,screenWidth,screenHeight);
					switch(menuPage){
					// Settings page. A rounded highlight marks the upper row (cursorSide 0) or the
					// lower row. pointCount red dots sit on the upper bar, and a 3x3 grid of
					// numbered cells is drawn below.
					case 1:{
						int i = 0;
						if(cursorSide==0){
							g.setClip(67,18,37,16);
							g.setColor(6542245);
							g.fillRoundRect(68,18,36,15,2,2);
						}
						else{
							g.setClip(68,78,37,16);
							g.setColor(6542245);
							g.fillRoundRect(68,78,36,15,2,2);
						}
						g.setClip(75,20,21,11);
						g.drawImage(fontImage,54,-2,Graphics.TOP|Graphics.LEFT);
						g.setClip(57,40,56,11);
						g.drawImage(menuImage,57,15,Graphics.TOP|Graphics.LEFT);
						for(i=0;i<pointCount;i++){
							g.setColor(0xff0000);
							g.fillRect(61+i*9,44,3,3);
						}
						g.setClip(75,81,21,11);
						g.drawImage(fontImage,54,48,Graphics.TOP|Graphics.LEFT);
						// selectedCell is 1-based. Cell n sits at column (n-1)%3 and row (n-1)/3,
						// 19 px and 15 px apart. selectedCell 5 highlights (78, 111).
						g.setClip(59+(selectedCell-1)%3*19,96+(selectedCell-1)/3*15,14,15);
						g.setColor(15239992);
						g.fillRoundRect(59+(selectedCell-1)%3*19,96+(selectedCell-1)/3*15,14,15,3,3);
						// Each grid cell shows the digit glyph i+1 from statusImage, found by
						// shifting the sheet (i+1)*6 px.
						for(i=0;i<9;i++){
							g.setClip(61+i%3*19,98+i/3*15,10,11);
							g.drawImage(menuImage,61+i%3*19-20,98+i/3*15-36,Graphics.TOP|Graphics.LEFT);
							g.setClip(63+i%3*19,100+i/3*15,6,7);
							g.drawImage(statusImage,63+i%3*19-(i+1)*6,100+i/3*15-13,Graphics.TOP|Graphics.LEFT);
						}
						break;
					}
					// Help page. Text starts at (22, 25) with 17 px rows and wraps once the pen x
					// reaches 120. After nine rows it stops and records where the next page
					// starts.
					case 2:{
						int baseX=22,baseY=25;
						int x=0;
						int lineWidth=120;
						int linesPerPage=9;
						int currentLine=0;
						int charHeight=17;
						Font font=Font.getFont(32,0,8);
						int lineIndex=0;
						g.setColor(0x11ff);
						g.setClip(0,0,screenWidth,screenHeight);
						g.setFont(Font.getFont(32,0,8));   
						// The pen x for each character is the width of the previous character plus
						// 1, added before the character is drawn, so the first character of a page
						// or row sits at x 0.
						for(lineIndex=textStarts[textPage];lineIndex<rulesText.length();lineIndex++){
							if(x<lineWidth){
								if(rulesText.charAt(lineIndex)!='\n'){
									if(lineIndex>textStarts[textPage]){
										x+=(font.charWidth(rulesText.charAt(lineIndex-1))+1);
									}
								}
								else{
									// On a newline the row advances and lineIndex skips the '\n',
									// so the character drawn at x 0 on the new row is the one
									// after it.
									x=0;
									currentLine++;
									lineIndex++;
									if(currentLine>=linesPerPage){
										textStarts[textPage+1]=(short)lineIndex;
										break;
									} 
								}
							}
							else{
								// Width overflow wraps before the current character. A newline
								// found at that point is skipped too, so it does not add a blank
								// row.
								x=0;
								currentLine++;
								if(rulesText.charAt(lineIndex)=='\n') lineIndex++;
								if(currentLine>=linesPerPage){
									textStarts[textPage+1]=(short)lineIndex;
									break;
								}
							}
							g.drawString(""+rulesText.charAt(lineIndex),baseX+x,
								baseY+(currentLine)*charHeight,Graphics.TOP|Graphics.LEFT);
						}
						// The up arrow is a 5-row triangle at y 189 to 193, 1 to 9 px wide and
						// centred on x 86. It shows only past page 0. The down arrow, at y 196 to
						// 200, shows while textPage is below 4.
						int arrowX=87,baseW=1,sideY=0;
						if(textPage>0){
							g.setColor(0x0000ff);
							baseW=1;
							for(sideY=1;sideY<6;sideY++){
								g.fillRect(arrowX-sideY,184+4+sideY,baseW,1);
								baseW+=2;
							}
						}
						if(textPage<4){
							g.setColor(0x0000ff);
							baseW=9;
							for(sideY=5;sideY>0;sideY--){
								g.fillRect(arrowX-sideY,196+(5-sideY),baseW,1);
								baseW-=2;
							}
						}
						break;
					}
					// Info page. Line i of the page is infoTexts[9*bountyPage+i] at y 38+i*15, and
					// indices past the end are skipped. It uses the same arrows as the help page,
					// with the down arrow shown while bountyPage is below 3.
					case 3:{
						g.setColor(0x11ff);
						g.setClip(0,0,screenWidth,screenHeight);
						g.setFont(Font.getFont(32,0,8));
						g.drawString("寻宝行动",64,15,Graphics.TOP|Graphics.LEFT);
						for(int i=0;i<9;i++)
							if(9*bountyPage+i<infoTexts.length)
								g.drawString(infoTexts[9*bountyPage+i],39,38+i*15,Graphics.TOP|Graphics.LEFT);
						int arrowX=87,baseW=1,sideY=0;
						if(bountyPage>0){
							g.setColor(0x0000ff);
							baseW=1;
							for(sideY=1;sideY<6;sideY++){
								g.fillRect(arrowX-sideY,184+4+sideY,baseW,1);
								baseW+=2;
							}
						}
						if(bountyPage<3){
							g.setColor(0x0000ff);
							baseW=9;
							for(sideY=5;sideY>0;sideY--){
								g.fillRect(arrowX-sideY,196+(5-sideY),baseW,1);
								baseW-=2;
							}
						}
						break;
					}
					// Records page. Each of the nine stage names is drawn with its best time 17 px
					// apart. A zero record is shown as 00:00:00.
					case 4:
						g.setClip(0,0,screenWidth,screenHeight);
						g.setColor(0x11ff);
						g.setFont(Font.getFont(32,0,8));
						g.drawString("赛道纪录",68,10,Graphics.TOP|Graphics.LEFT);
						for(int i=0;i<9;i++){
							g.setClip(40,30+i*17,50,20);
							g.setColor(0x98b5b9);
							g.drawString(stageNames[i],40,30+i*17,Graphics.TOP|Graphics.LEFT);
							drawTime(g,stageTimes[i],97,30+i*17);
						}
						break;
					}
					// Two 10x10 corner arrows shared by all menu pages wiggle 0 to 2 px with
					// player.frame%3.
					g.setClip(5+player.frame%3,190,10,10);
					g.drawImage(menuImage,5+player.frame%3,154,Graphics.TOP|Graphics.LEFT);
					g.setClip(158-player.frame%3,190,10,10);
					g.drawImage(menuImage,148-player.frame%3,154,Graphics.TOP|Graphics.LEFT);
				}
			}
		}
		else if(state==2){
			// Level intro card. It shows the stage name, the allowed yellow cards and the track
			// condition for level-1, and it replaces the whole race view.
			if(showingTrackCard){
				int stageX=64;
				int stageY=40;
				int cardsX=59,cardsY=78;
				int trackStatusX=42,trackStatusY=115;
				g.setClip(0,0,screenWidth,screenHeight);
				g.setColor(118,250,255);
				g.fillRect(0,0,screenWidth,screenHeight);
				g.setColor(4607);
				g.setFont(Font.getFont(32,0,8));
				g.drawString(stageNames[state2.level-1],stageX,stageY,Graphics.TOP|Graphics.LEFT);

				g.drawString("允许黄牌: "+state2.allowedCards[state2.level-1],cardsX,cardsY,Graphics.TOP|Graphics.LEFT);
				g.drawString("赛道路况: "+trackStatus[state2.level-1],trackStatusX,trackStatusY,Graphics.TOP|Graphics.LEFT);
			}
			else{
				// Sky columns and the far water row are drawn 16 px at a time across 11 columns
				// (176 px). When waterFlipped is false, the water image is shifted 16 px to show
				// its second frame.
				for(int i=0;i<11;i++){
					g.setClip(0+i*16,0,16,93);
					g.drawImage(skyImage,0+i*16,0,Graphics.TOP|Graphics.LEFT);
					if(waterFlipped){
						g.setClip(0+i*16,102,16,16);
						g.drawImage(waterImage,0+i*16,102,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip(0+i*16,102,16,16);
						g.drawImage(waterImage,0+i*16-16,102,Graphics.TOP|Graphics.LEFT);
					}
				}
				// Each player.clouds row is {kind, x, y}. Kinds 1 and 2 are drawn the same 18x6
				// way, and any other kind is skipped.
				for(int i=0;i<5;i++){
					if(player.clouds[i][0]==1){
						g.setClip(player.clouds[i][1],player.clouds[i][2],18,6);
						g.drawImage(cloudImage,player.clouds[i][1],player.clouds[i][2],Graphics.TOP|Graphics.LEFT);
					}
					else if(player.clouds[i][0]==2){
						g.setClip(player.clouds[i][1],player.clouds[i][2],18,6);
						g.drawImage(cloudImage,player.clouds[i][1],player.clouds[i][2],Graphics.TOP|Graphics.LEFT);
					}
				}
				// A flat colour fills from y 93 to the bottom before the scrolling layers are
				// drawn over it.
				int downY=93;
				g.setColor(0x66ffff);
				g.setClip(0,downY,screenWidth,115);
				g.fillRect(0,downY,screenWidth,115);
				// Two copies of bgImage placed 176 px apart, both shifted left by backgroundX. Any
				// backgroundX from 0 to 176 leaves no gap across the screen.
				for(int i=0;i<2;i++){
					g.setClip(i*176-state2.backgroundX,29,screenWidth,82);
					g.drawImage(bgImage,i*176-state2.backgroundX,29,Graphics.TOP|Graphics.LEFT);
				}
				// Each spawnSlots row is {kind, counter, world x, y}. Screen x is world x minus
				// spawnCounter, and only objects from -32 to 190 are drawn. Kinds 3 and 4 are
				// ordinary objects. Kind 99 plays a breaking animation, and other kinds are not
				// drawn.
				for(int i=0;i<state2.spawnSlotCount;i++){
					if(state2.spawnSlots[i][0]!=3&&state2.spawnSlots[i][0]!=4){
						if(state2.spawnSlots[i][0]==99){
							// Kind 99 counts its second field down once per paint: 3 draws frame
							// 4, 2 and 1 draw a 41x22 piece, and 0 clears the whole row. The break
							// therefore lasts three repaints whether or not it is on screen.
							if(state2.spawnSlots[i][1]==3){
								if(state2.spawnSlots[i][2]-state2.spawnCounter>-32&&state2.spawnSlots[i][2]-state2.spawnCounter<190){
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]+player.jumpBoost%2-spriteFrames[4][3]/2,spriteFrames[4][2],spriteFrames[4][3]);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-spriteFrames[4][0],state2.spawnSlots[i][3]-spriteFrames[4][1]+player.jumpBoost%2-spriteFrames[4][3]/2,Graphics.TOP|Graphics.LEFT);
								}
								state2.spawnSlots[i][1]--;
							}
							else if(state2.spawnSlots[i][1]==2){
								if(state2.spawnSlots[i][2]-state2.spawnCounter>-32&&state2.spawnSlots[i][2]-state2.spawnCounter<190){
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]+player.jumpBoost%2-11,41,22);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-13,state2.spawnSlots[i][3]+player.jumpBoost%2-11-34,Graphics.TOP|Graphics.LEFT);
								}
								state2.spawnSlots[i][1]--;
							}
							else if(state2.spawnSlots[i][1]==1){
								if(state2.spawnSlots[i][2]-state2.spawnCounter>-32&&state2.spawnSlots[i][2]-state2.spawnCounter<190){
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]+player.jumpBoost%2-11,41,22);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-13,state2.spawnSlots[i][3]+player.jumpBoost%2-11-34,Graphics.TOP|Graphics.LEFT);
								}
								state2.spawnSlots[i][1]--;
							}
							else if(state2.spawnSlots[i][1]==0){
								state2.spawnSlots[i][0]=0;
								state2.spawnSlots[i][1]=0;
								state2.spawnSlots[i][2]=0;
								state2.spawnSlots[i][3]=0;
							}
						}
					}
					else{
						// The slot at player.targetIndex bobs with jumpBoost%2 for kind 3. Kind 4
						// jitters by -1, 0 or 1 px every paint, whether or not it is the target.
						if(state2.spawnSlots[i][2]-state2.spawnCounter>-32&&state2.spawnSlots[i][2]-state2.spawnCounter<190){
							if(i==player.targetIndex){
								if(state2.spawnSlots[i][0]==3){
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]+player.jumpBoost%2-spriteFrames[3][3]/2,spriteFrames[3][2],spriteFrames[3][3]);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-spriteFrames[3][0],state2.spawnSlots[i][3]-spriteFrames[3][1]+player.jumpBoost%2-spriteFrames[3][3]/2,Graphics.TOP|Graphics.LEFT);
								}
								else{
									int jitterY=random.nextInt()%2;
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]+jitterY-spriteFrames[4][3]/2,spriteFrames[4][2],spriteFrames[4][3]);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-spriteFrames[4][0],state2.spawnSlots[i][3]-spriteFrames[4][1]+jitterY-spriteFrames[4][3]/2,Graphics.TOP|Graphics.LEFT);
								}
							}
							else{
								if(state2.spawnSlots[i][0]==3){
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]-spriteFrames[3][3]/2,spriteFrames[3][2],spriteFrames[3][3]);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-spriteFrames[3][0],state2.spawnSlots[i][3]-spriteFrames[3][1]-spriteFrames[3][3]/2,Graphics.TOP|Graphics.LEFT);
								}
								else{
									int jitterY=random.nextInt()%2;
									g.setClip(state2.spawnSlots[i][2]-state2.spawnCounter,state2.spawnSlots[i][3]-spriteFrames[4][3]/2+jitterY,spriteFrames[4][2],spriteFrames[4][3]);
									g.drawImage(holdbackImage,state2.spawnSlots[i][2]-state2.spawnCounter-spriteFrames[4][0],state2.spawnSlots[i][3]-spriteFrames[4][1]-spriteFrames[4][3]/2+jitterY,Graphics.TOP|Graphics.LEFT);
								}
							}
						}
					}
				}
				int tile;
				// Each 16 px tile shows a 16 px slice of a 48 px strip: the left edge when the
				// previous tile has a different ground kind, the right edge when the next one
				// differs, and the middle otherwise. Ground -1 is left undrawn, kind 0 uses
				// snowImage, and other kinds use iceImage.
				for(tile=0;tile<state2.mapTileCount;tile++){
					if(state2.tiles[tile][0]!=-1)
						if(0+tile*16-state2.spawnCounter>=-32&&0+tile*16-state2.spawnCounter<190){
							g.setClip(0+tile*16-state2.spawnCounter,snowY,16,screenHeight-snowY);
							if(state2.tiles[tile][0]==0){
								// For example, a snow tile after an ice tile draws snowImage at
								// offset 0, its left edge. A snow tile between snow tiles draws it
								// shifted 16 px to show the middle.
								if(tile>1&&state2.tiles[tile-1][0]!=0){
									g.drawImage(snowImage,0+tile*16-state2.spawnCounter,0+snowY,Graphics.TOP|Graphics.LEFT);
								}
								else if(tile<state2.mapTileCount-1&&state2.tiles[tile+1][0]!=0){
									g.drawImage(snowImage,0+tile*16-state2.spawnCounter-32,0+snowY,Graphics.TOP|Graphics.LEFT);
								}
								else g.drawImage(snowImage,0+tile*16-state2.spawnCounter-16,0+snowY,Graphics.TOP|Graphics.LEFT);
							}
							else{
								if(tile>1&&state2.tiles[tile-1][0]!=1){
									g.drawImage(iceImage,0+tile*16-state2.spawnCounter,0+snowY,Graphics.TOP|Graphics.LEFT);
								}
								else if(tile<state2.mapTileCount-1&&state2.tiles[tile+1][0]!=1){
									g.drawImage(iceImage,0+tile*16-state2.spawnCounter-32,0+snowY,Graphics.TOP|Graphics.LEFT);
								}
								else g.drawImage(iceImage,0+tile*16-state2.spawnCounter-16,0+snowY,Graphics.TOP|Graphics.LEFT);
							}
							if(waterFlipped){
								g.setClip(0+tile*16-state2.spawnCounter,snowY+44,16,16);
								g.drawImage(waterImage,0+tile*16-state2.spawnCounter,snowY+44,Graphics.TOP|Graphics.LEFT);
							}
							else{
								g.setClip(0+tile*16-state2.spawnCounter,snowY+44,16,16);
								g.drawImage(waterImage,0+tile*16-state2.spawnCounter-16,snowY+44,Graphics.TOP|Graphics.LEFT);
							}
						}
				}
				//最后一格地面
				if(0+tile*16-state2.spawnCounter>=-32&&0+tile*16-state2.spawnCounter<190){
					// After the loop, tile equals mapTileCount, so one more column past the last
					// tile is drawn with the last tile's ground kind. The map therefore does not
					// end in a blank column.
					g.setClip(0+tile*16-state2.spawnCounter,snowY,16,screenHeight-snowY);
					if(state2.tiles[state2.mapTileCount-1][0]==0){
						if(tile>1&&state2.tiles[tile-1][0]!=0){
							g.drawImage(snowImage,0+tile*16-state2.spawnCounter,0+snowY,Graphics.TOP|Graphics.LEFT);
						}
						else if(tile<state2.mapTileCount-1&&state2.tiles[tile+1][0]!=0){
							g.drawImage(snowImage,0+tile*16-state2.spawnCounter-32,0+snowY,Graphics.TOP|Graphics.LEFT);
						}
						else g.drawImage(snowImage,0+tile*16-state2.spawnCounter-16,0+snowY,Graphics.TOP|Graphics.LEFT);
					}
					else{
						if(tile>1&&state2.tiles[tile-1][0]!=1){
							g.drawImage(iceImage,0+tile*16-state2.spawnCounter,0+snowY,Graphics.TOP|Graphics.LEFT);
						}
						else if(tile<state2.mapTileCount-1&&state2.tiles[tile+1][0]!=1){
							g.drawImage(iceImage,0+tile*16-state2.spawnCounter-32,0+snowY,Graphics.TOP|Graphics.LEFT);
						}
						else g.drawImage(iceImage,0+tile*16-state2.spawnCounter-16,0+snowY,Graphics.TOP|Graphics.LEFT);
					}
					if(waterFlipped){
						g.setClip(0+tile*16-state2.spawnCounter,snowY+44,16,16);
						g.drawImage(waterImage,0+tile*16-state2.spawnCounter,snowY+44,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip(0+tile*16-state2.spawnCounter,snowY+44,16,16);
						g.drawImage(waterImage,0+tile*16-state2.spawnCounter-16,snowY+44,Graphics.TOP|Graphics.LEFT);
					}
				}
				// Each slots row is {kind, column, page, row}. Its column on the map is
				// column+page*128, and its screen y is 49+row*8. For example, {0,5,1,3} sits at
				// map column 133, x 2128-spawnCounter, y 73.
				for(int i=0;i<state2.slotCount;i++){
					if(state2.slots[i][0]!=-1&&(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter>-32&&(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter<190){
						// Kinds 0 and 1 are drawn still. Kind 2 is drawn 3 px up and left, and
						// when sceneryFlipped is false it switches at random between two frames. Other
						// kinds show the upper frame when sceneryFlipped is set and the lower frame
						// otherwise.
						if(state2.slots[i][0]<2){
							g.setClip(0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter,49+state2.slots[i][3]*8,tileRects[state2.slots[i][0]][2],tileRects[state2.slots[i][0]][3]);
							g.drawImage(sceneryImage,0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-tileRects[state2.slots[i][0]][0],49+state2.slots[i][3]*8-tileRects[state2.slots[i][0]][1],Graphics.TOP|Graphics.LEFT);
						}
						else if(state2.slots[i][0]==2){
							if(sceneryFlipped){
								g.setClip(0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-3,49+state2.slots[i][3]*8-3,tileRects[state2.slots[i][0]][2],tileRects[state2.slots[i][0]][3]);
								g.drawImage(sceneryImage,0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-tileRects[state2.slots[i][0]][0]-3,49+state2.slots[i][3]*8-tileRects[state2.slots[i][0]][1]-3,Graphics.TOP|Graphics.LEFT);
							}
							else{
								g.setClip(0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-3,49+state2.slots[i][3]*8-3,tileRects[state2.slots[i][0]][2],tileRects[state2.slots[i][0]][3]);
								g.drawImage(sceneryImage,0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-tileRects[state2.slots[i][0]][0]-tileRects[state2.slots[i][0]][2]*(Math.abs(random.nextInt())%2)-3,49+state2.slots[i][3]*8-tileRects[state2.slots[i][0]][1]-3,Graphics.TOP|Graphics.LEFT);
							}
						}
						else{
							if(sceneryFlipped){
								g.setClip(0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter,49+state2.slots[i][3]*8,tileRects[state2.slots[i][0]][2],tileRects[state2.slots[i][0]][3]);
								g.drawImage(sceneryImage,0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-tileRects[state2.slots[i][0]][0],49+state2.slots[i][3]*8-tileRects[state2.slots[i][0]][1],Graphics.TOP|Graphics.LEFT);
							}
							else{
								g.setClip(0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter,49+state2.slots[i][3]*8-2,tileRects[state2.slots[i][0]][2],tileRects[state2.slots[i][0]][3]);
								g.drawImage(sceneryImage,0+(state2.slots[i][1]+state2.slots[i][2]*128)*16-state2.spawnCounter-tileRects[state2.slots[i][0]][0],49+state2.slots[i][3]*8-tileRects[state2.slots[i][0]][1]-tileRects[state2.slots[i][0]][3]-2,Graphics.TOP|Graphics.LEFT);
							}
						}
					}
				}
				// Once the player reaches the last 16 columns, a 25x21 figure is drawn at column
				// mapTileCount-4. Its frame switches at random between two 25 px cells unless
				// sceneryFlipped holds it.
				if(player.xPos/16>=state2.mapTileCount-16){
					if(sceneryFlipped){
						g.setClip((state2.mapTileCount-4)*16-state2.spawnCounter,109,25,21);
						g.drawImage(penguinImage,(state2.mapTileCount-4)*16-state2.spawnCounter-23*2,29,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip((state2.mapTileCount-4)*16-state2.spawnCounter,109,25,21);
						g.drawImage(penguinImage,(state2.mapTileCount-4)*16-state2.spawnCounter-23*2-25*(Math.abs(random.nextInt())%2),29,Graphics.TOP|Graphics.LEFT);
					}
				}
				for(int i=0;i<8;i++){
					// checkpoints holds up to eight marker columns per level, with -1 for unused
					// entries. Marker i carries the number i+1 from statusImage.
					if(state2.checkpoints[state2.level-1][i]!=-1&&state2.checkpoints[state2.level-1][i]*16-state2.spawnCounter>-32&&state2.checkpoints[state2.level-1][i]*16-state2.spawnCounter<190){
						// Each checkpoint draws a 14x19 flag from sceneryImage 8 px into its
						// column. The digit is cut from the 6x7 number glyphs by (i+1)*6.
						g.setClip(state2.checkpoints[state2.level-1][i]*16-state2.spawnCounter+8,114,14,19);
						g.drawImage(sceneryImage,state2.checkpoints[state2.level-1][i]*16-state2.spawnCounter+8,114,Graphics.TOP|Graphics.LEFT);
						g.setClip(state2.checkpoints[state2.level-1][i]*16-state2.spawnCounter+10+8,120,6,7);
						g.drawImage(statusImage,state2.checkpoints[state2.level-1][i]*16-state2.spawnCounter+10-(i+1)*6+8,107,Graphics.TOP|Graphics.LEFT);
					}
				}
				// Shadow under the player at groundLevel, skipped while a card shows or when the
				// obstacle kind under the player is 2. Over ground -1 the image moves 5 px up
				// inside the same clip, so a different part of shadowImage shows.
				if(!state2.redCard&&!state2.yellowCard){
					if(state2.tiles[player.xPos/16][0]!=-1){
						if(state2.tiles[player.xPos/16][1]!=2){
							g.setClip(player.xPos-state2.spawnCounter+4,player.groundLevel+49-3,15,5);
							g.drawImage(shadowImage,player.xPos-state2.spawnCounter+4,player.groundLevel+49-3,Graphics.TOP|Graphics.LEFT);
						}
					}
					else{
						if(state2.tiles[player.xPos/16][1]!=2){
							g.setClip(player.xPos-state2.spawnCounter+4,player.groundLevel+49-3,15,5);
							g.drawImage(shadowImage,player.xPos-state2.spawnCounter+4,player.groundLevel+49-3-5,Graphics.TOP|Graphics.LEFT);
						}
					}
				}
				// Obstacle runs for the current level. When last > first, the first column draws a
				// left cap, the last a right cap, and each column between draws two 8 px halves. A
				// single-column row draws a 22 px piece instead.
				for(int i=0;i<obstacles.length;i++){
					if(obstacles[i][0]==state2.level){
						if(obstacles[i][2]>obstacles[i][1]){
							for(int j=0;j<=obstacles[i][2]-obstacles[i][1];j++){
								if((obstacles[i][1]+j)*16-state2.spawnCounter>-32&&(obstacles[i][1]+j)*16-state2.spawnCounter<190){
									if(j==0){
										g.setClip(obstacles[i][1]*16-state2.spawnCounter,139,16,11);
										g.drawImage(narImage,obstacles[i][1]*16-state2.spawnCounter-6*8,139,Graphics.TOP|Graphics.LEFT);
									}
									else if(j==obstacles[i][2]-obstacles[i][1]){
										g.setClip(obstacles[i][2]*16-state2.spawnCounter,139,16,11);
										g.drawImage(narImage,obstacles[i][2]*16-state2.spawnCounter-9*6,139,Graphics.TOP|Graphics.LEFT);
									}
									else{
										g.setClip((obstacles[i][1]+j)*16-state2.spawnCounter,139,8,11);
										g.drawImage(narImage,(obstacles[i][1]+j)*16-state2.spawnCounter-9*6,139,Graphics.TOP|Graphics.LEFT);
										g.setClip((obstacles[i][1]+j)*16-state2.spawnCounter+8,139,8,11);
										g.drawImage(narImage,(obstacles[i][1]+j)*16-state2.spawnCounter+8-9*6,139,Graphics.TOP|Graphics.LEFT);
									}
								}
							}
							// The bobbing sprite, moving 2 px with player.frame%2, goes at the
							// middle column. An even span puts it at first+span/2; {1,6,8,1} gives
							// column 7, x 115-spawnCounter. An odd span adds 8 px to sit between
							// two columns. A span of 1 puts it 10 px into the first column.
							if(obstacles[i][2]-obstacles[i][1]>1&&((obstacles[i][2]-obstacles[i][1])%2==0)){
								if((obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16+3-state2.spawnCounter>-32&&(obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16-state2.spawnCounter<190){
									g.setClip((obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16+3-state2.spawnCounter,127+player.frame%2*2,12,14);
									g.drawImage(narImage,(obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16+3-state2.spawnCounter-obstacles[i][3]*12,127+player.frame%2*2,Graphics.TOP|Graphics.LEFT);
								}
							}
							else if(obstacles[i][2]-obstacles[i][1]>1&&((obstacles[i][2]-obstacles[i][1])%2!=0)){
								if((obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16+3+8-state2.spawnCounter>-32&&(obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16-state2.spawnCounter<190){
									g.setClip((obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16+3+8-state2.spawnCounter,127+player.frame%2*2,12,14);
									g.drawImage(narImage,(obstacles[i][1]+(obstacles[i][2]-obstacles[i][1])/2)*16+3+8-state2.spawnCounter-obstacles[i][3]*12,127+player.frame%2*2,Graphics.TOP|Graphics.LEFT);
								}
							}
							else{
								if(obstacles[i][1]*16+10-state2.spawnCounter>-32&&obstacles[i][1]*16+10-state2.spawnCounter<190){
									g.setClip(obstacles[i][1]*16+10-state2.spawnCounter,127+player.frame%2*2,12,14);
									g.drawImage(narImage,obstacles[i][1]*16+10-state2.spawnCounter-obstacles[i][3]*12,127+player.frame%2*2,Graphics.TOP|Graphics.LEFT);
								}
							}
						}
						else{
							if(obstacles[i][1]*16-state2.spawnCounter>-32&&obstacles[i][1]*16-state2.spawnCounter<190){
								g.setClip(obstacles[i][1]*16-state2.spawnCounter,139,22,11);
								g.drawImage(narImage,obstacles[i][1]*16-state2.spawnCounter-6*8,139,Graphics.TOP|Graphics.LEFT);
								g.setClip(obstacles[i][1]*16-state2.spawnCounter+4,127+player.frame%2*2,12,14);
								g.drawImage(narImage,obstacles[i][1]*16-state2.spawnCounter+4-obstacles[i][3]*12,127+player.frame%2*2,Graphics.TOP|Graphics.LEFT);
							}
						}
					}
				}
				// Obstacles stored on tiles draw from spriteFrames[kind], centred vertically on
				// groundY minus a lift of 10, 8, 5 or 0 px for kinds 0, 1, 2 and 5. Kind 0's 12x40
				// frame therefore starts at y 115. Other kinds are not drawn here.
				for(int i=0;i<state2.mapTileCount;i++){
					if(state2.tiles[i][1]!=-1){
					if(0+i*16-state2.spawnCounter>-32&&0+i*16-state2.spawnCounter<190){
						// In a run of kind 2, the first tile's image moves 6 px right and the last
						// tile's 6 px left, so the run ends look joined.
						if(state2.tiles[i][1]==2){
							if(i>0&&state2.tiles[i-1][1]!=2){
								g.setClip(0+i*16-state2.spawnCounter,0+groundY-5-spriteFrames[state2.tiles[i][1]][3]/2,spriteFrames[state2.tiles[i][1]][2],spriteFrames[state2.tiles[i][1]][3]);
								g.drawImage(holdbackImage,0+i*16-spriteFrames[state2.tiles[i][1]][0]-state2.spawnCounter+6,0+groundY-5-spriteFrames[state2.tiles[i][1]][3]/2-spriteFrames[state2.tiles[i][1]][1],Graphics.TOP|Graphics.LEFT);
							}
							else if(i<state2.mapTileCount-1&&state2.tiles[i+1][1]!=2){
								g.setClip(0+i*16-state2.spawnCounter,0+groundY-5-spriteFrames[state2.tiles[i][1]][3]/2,spriteFrames[state2.tiles[i][1]][2],spriteFrames[state2.tiles[i][1]][3]);
								g.drawImage(holdbackImage,0+i*16-spriteFrames[state2.tiles[i][1]][0]-state2.spawnCounter-6,0+groundY-5-spriteFrames[state2.tiles[i][1]][3]/2-spriteFrames[state2.tiles[i][1]][1],Graphics.TOP|Graphics.LEFT);
							}
							else{
								g.setClip(0+i*16-state2.spawnCounter,0+groundY-5-spriteFrames[state2.tiles[i][1]][3]/2,spriteFrames[state2.tiles[i][1]][2],spriteFrames[state2.tiles[i][1]][3]);
								g.drawImage(holdbackImage,0+i*16-spriteFrames[state2.tiles[i][1]][0]-state2.spawnCounter,0+groundY-5-spriteFrames[state2.tiles[i][1]][3]/2-spriteFrames[state2.tiles[i][1]][1],Graphics.TOP|Graphics.LEFT);
							}
						}
						else if(state2.tiles[i][1]==0){
							g.setClip(0+i*16-state2.spawnCounter,0+groundY-10-spriteFrames[state2.tiles[i][1]][3]/2,spriteFrames[state2.tiles[i][1]][2],spriteFrames[state2.tiles[i][1]][3]);
							g.drawImage(holdbackImage,0+i*16-spriteFrames[state2.tiles[i][1]][0]-state2.spawnCounter,0+groundY-10-spriteFrames[state2.tiles[i][1]][3]/2-spriteFrames[state2.tiles[i][1]][1],Graphics.TOP|Graphics.LEFT);
						}
						else if(state2.tiles[i][1]==1){
							g.setClip(0+i*16-state2.spawnCounter,0+groundY-8-spriteFrames[state2.tiles[i][1]][3]/2,spriteFrames[state2.tiles[i][1]][2],spriteFrames[state2.tiles[i][1]][3]);
							g.drawImage(holdbackImage,0+i*16-spriteFrames[state2.tiles[i][1]][0]-state2.spawnCounter,0+groundY-8-spriteFrames[state2.tiles[i][1]][3]/2-spriteFrames[state2.tiles[i][1]][1],Graphics.TOP|Graphics.LEFT);
						}
						else if(state2.tiles[i][1]==5){
							g.setClip(0+i*16-state2.spawnCounter,0+groundY-spriteFrames[state2.tiles[i][1]][3]/2,spriteFrames[state2.tiles[i][1]][2],spriteFrames[state2.tiles[i][1]][3]);
							g.drawImage(holdbackImage,0+i*16-spriteFrames[state2.tiles[i][1]][0]-state2.spawnCounter,0+groundY-spriteFrames[state2.tiles[i][1]][3]/2-spriteFrames[state2.tiles[i][1]][1],Graphics.TOP|Graphics.LEFT);
						}
					}
					}
				}
				// Emitters use the same column, page and row layout as slots and draw a 21x23
				// snowman cell. emitterState[i][1] picks the cell column, and the value 99 shows
				// cell 0.
				for(int i=0;i<state2.emitterCount;i++){
					if(state2.emitters[i][0]!=-1&&(state2.emitters[i][1]+state2.emitters[i][2]*128)*16-state2.spawnCounter>-32&&(state2.emitters[i][1]+state2.emitters[i][2]*128)*16-state2.spawnCounter<190){
						if(state2.emitterState[i][1]==99){
							g.setClip(0+(state2.emitters[i][1]+state2.emitters[i][2]*128)*16-state2.spawnCounter,49+state2.emitters[i][3]*8,21,23);
							g.drawImage(snowmanImage,0+(state2.emitters[i][1]+state2.emitters[i][2]*128)*16-state2.spawnCounter,49+state2.emitters[i][3]*8,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(0+(state2.emitters[i][1]+state2.emitters[i][2]*128)*16-state2.spawnCounter,49+state2.emitters[i][3]*8,21,23);
							g.drawImage(snowmanImage,0+(state2.emitters[i][1]+state2.emitters[i][2]*128)*16-state2.spawnCounter-state2.emitterState[i][1]*21,49+state2.emitters[i][3]*8,Graphics.TOP|Graphics.LEFT);
						}
					}
				}
				// Each sprites row is {status, world x, y}. A positive status draws the 8x8 frame.
				// -2 draws the second frame and becomes -1. -1 draws it once more and then clears
				// the row, so a hit shows for two repaints.
				for(int i=0;i<state2.activeSpriteCount;i++){
					if(state2.sprites[i][0]>0){
						if(state2.sprites[i][1]-state2.spawnCounter>-32&&state2.sprites[i][1]-state2.spawnCounter<190){
							g.setClip(state2.sprites[i][1]-state2.spawnCounter,49+state2.sprites[i][2],8,8);
							g.drawImage(statusImage,state2.sprites[i][1]-state2.spawnCounter,49+state2.sprites[i][2],Graphics.TOP|Graphics.LEFT);
						}

					}
					else if(state2.sprites[i][0]==-2){
						if(state2.sprites[i][1]-state2.spawnCounter>-32&&state2.sprites[i][1]-state2.spawnCounter<190){
							g.setClip(state2.sprites[i][1]-state2.spawnCounter,49+state2.sprites[i][2],8,8);
							g.drawImage(statusImage,state2.sprites[i][1]-state2.spawnCounter-8,49+state2.sprites[i][2],Graphics.TOP|Graphics.LEFT);
						}

						state2.sprites[i][0]=-1;
					}
					else if(state2.sprites[i][0]==-1){
						if(state2.sprites[i][1]-state2.spawnCounter>-32&&state2.sprites[i][1]-state2.spawnCounter<190){
							g.setClip(state2.sprites[i][1]-state2.spawnCounter,49+state2.sprites[i][2],8,8);
							g.drawImage(statusImage,state2.sprites[i][1]-state2.spawnCounter-8,49+state2.sprites[i][2],Graphics.TOP|Graphics.LEFT);
						}

						state2.sprites[i][0]=0;
						state2.sprites[i][1]=0;
						state2.sprites[i][2]=0;
					}
				}
				// Over a kind 2 obstacle the shadow is drawn after the obstacles at a fixed y of
				// 131, so it appears on top of that obstacle.
				if(!state2.redCard&&!state2.yellowCard)
					if(state2.tiles[player.xPos/16][0]!=-1)
						if(state2.tiles[player.xPos/16][1]==2){
							g.setClip(player.xPos-state2.spawnCounter+4,131,15,5);
							g.drawImage(shadowImage,player.xPos-state2.spawnCounter+4,131,Graphics.TOP|Graphics.LEFT);
						}
				// The player is hidden after a red card unless subMode is 5.
				if(( !state2.redCard||subMode==5)){
					// With onSkateboard the second row of penguinImage is used, frame state%8.
					// Otherwise row 0 is used, or the third row while facing left.
					if(player.onSkateboard){
						if(!state2.redCard&&!state2.yellowCard){
							// While onFloe the sprite bobs with the parity of jumpBoost.
							if(player.onFloe){
								// The onFloe bob of jumpBoost%2 moves both the clip and the image,
								// so the whole 23x25 frame shifts by one pixel.
								g.setClip(player.xPos-state2.spawnCounter,player.yPos+49-25+player.jumpBoost%2,23,25);
								g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state%8*23,player.yPos+49-25-25+player.jumpBoost%2,Graphics.TOP|Graphics.LEFT);
							}
							else{
								g.setClip(player.xPos-state2.spawnCounter,player.yPos+49-25,23,25);
								g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state%8*23,player.yPos+49-25-25,Graphics.TOP|Graphics.LEFT);
							}
						}
						else{
							// While a red or yellow card shows with subMode 0, the clip height is
							// 25-(8-animPhase)*2 (15 at animPhase 3). Nothing is drawn at
							// animPhase 0 or once yPos-25 reaches 96. Kind 1 adds splash water in
							// pieces 4, 16 and 4 px wide.
							if(subMode==0){
								// The clip height 25-(8-animPhase)*2 cuts the sprite off from
								// below as animPhase falls. At animPhase 8 the full 25 px shows.
								switch(player.actionType){
								case 0:
									if(animPhase>0&&player.yPos-25<96){
										g.setClip(player.xPos-state2.spawnCounter,player.yPos+54-25-1,23,25-(8-animPhase)*2);
										g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state%8*23,player.yPos+54-25-25-1,Graphics.TOP|Graphics.LEFT);
									}
									break;
								case 1:
									if(animPhase>0&&player.yPos-25<96){
										g.setClip(player.xPos-state2.spawnCounter,player.yPos+53-25,23,25-(8-animPhase)*2);
										g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state%8*23,player.yPos+53-25-25,Graphics.TOP|Graphics.LEFT);
									}
									// The splash pieces follow the water strip's two frames:
									// waterFlipped off shifts the image 16 px, like every other
									// water slice.
									if(waterFlipped){
										g.setClip(0+player.xPos-state2.spawnCounter+1,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter-11,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+5,player.groundLevel+53-2,16,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+5,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+21,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+21,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
									}
									else{
										g.setClip(0+player.xPos-state2.spawnCounter+1,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter-11-16,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+5,player.groundLevel+53-2,16,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+5-16,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+21,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+21-16,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
									}
									break;
								case 2:
								case 3:
								case 4:
									g.setClip(player.xPos-state2.spawnCounter,player.yPos+53-25,23,25);
									g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state%8*23,player.yPos+53-25-25,Graphics.TOP|Graphics.LEFT);
									break;
								}
							}
						}
					}
					else{
						// Without the skateboard the frame column is player.state*23, not limited
						// to 8 frames. Facing left moves the image 50 px up, two 25 px rows.
						if(!state2.redCard&&!state2.yellowCard){
							if(player.onFloe){
								g.setClip(player.xPos-state2.spawnCounter,player.yPos+49-25+player.jumpBoost%2,23,25);
								if(player.facingLeft)
									g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+49-25-50+player.jumpBoost%2,Graphics.TOP|Graphics.LEFT);
								else
									g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+49-25+player.jumpBoost%2,Graphics.TOP|Graphics.LEFT);
							}
							else{
								g.setClip(player.xPos-state2.spawnCounter,player.yPos+49-25,23,25);
								if(player.facingLeft)
									g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+49-25-50,Graphics.TOP|Graphics.LEFT);
								else
									g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+49-25,Graphics.TOP|Graphics.LEFT);
							}
						}
						else{
							if(subMode==0){
								switch(player.actionType){
								case 0:
									if(animPhase>0&&player.yPos-25<96){
										g.setClip(player.xPos-state2.spawnCounter,player.yPos+54-25-1,23,25-(8-animPhase)*2);
										if(player.facingLeft)
											g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+54-25-50-1,Graphics.TOP|Graphics.LEFT);
										else
											g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+54-25-1,Graphics.TOP|Graphics.LEFT);
									}
									break;
								case 1:
									if(animPhase>0&&player.yPos-25<96){
										g.setClip(player.xPos-state2.spawnCounter,player.yPos+53-25,23,25-(8-animPhase)*2);
										if(player.facingLeft)
											g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+53-25-50,Graphics.TOP|Graphics.LEFT);
										else
											g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+53-25,Graphics.TOP|Graphics.LEFT);
									}
									if(waterFlipped){
										g.setClip(0+player.xPos-state2.spawnCounter+1,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter-11,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+5,player.groundLevel+53-2,16,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+5,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+21,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+21,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
									}
									else{
										g.setClip(0+player.xPos-state2.spawnCounter+1,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter-11-16,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+5,player.groundLevel+53-2,16,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+5-16,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
										g.setClip(0+player.xPos-state2.spawnCounter+21,player.groundLevel+53-2,4,12);
										g.drawImage(waterImage,player.xPos-state2.spawnCounter+21-16,player.groundLevel+53-2-4,Graphics.TOP|Graphics.LEFT);
									}
									break;
								case 2:
								case 3:
								case 4:
									if(player.facingLeft){
										g.setClip(player.xPos-state2.spawnCounter,player.yPos+53-25,23,25);
										g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+53-25-50,Graphics.TOP|Graphics.LEFT);
									}
									else{
										g.setClip(player.xPos-state2.spawnCounter,player.yPos+53-25,23,25);
										g.drawImage(penguinImage,player.xPos-state2.spawnCounter-player.state*23,player.yPos+53-25,Graphics.TOP|Graphics.LEFT);
									}
									break;
								}
							}
						}
					}
				}
				// The four 5x5 direction dots show which key was read. A lit dot is dark for one
				// paint and grey afterwards.
				if(keyUpLit){
					g.setColor(0x0000);
					g.setClip(18,182,5,5);
					g.fillRect(18,182,5,5);
					keyUpLit=false;
				}
				else{
					g.setColor(0xa4a4a4);
					g.setClip(18,182,5,5);
					g.fillRect(18,182,5,5);
				}
				if(keyDownLit){
					g.setColor(0x0000);
					g.setClip(18,195,5,5);
					g.fillRect(18,195,5,5);
					keyDownLit=false;
				}
				else{
					g.setColor(0xa4a4a4);
					g.setClip(18,195,5,5);
					g.fillRect(18,195,5,5);
				}
				if(keyLeftLit){
					g.setColor(0x0000);
					g.setClip(12,188,5,5);
					g.fillRect(12,188,5,5);
					keyLeftLit=false;
				}
				else{
					g.setColor(0xa4a4a4);
					g.setClip(12,188,5,5);
					g.fillRect(12,188,5,5);
				}
				if(keyRightLit){
					g.setColor(0x0000);
					g.setClip(25,188,5,5);
					g.fillRect(25,188,5,5);
					keyRightLit=false;
				}
				else{
					g.setColor(0xa4a4a4);
					g.setClip(25,188,5,5);
					g.fillRect(25,188,5,5);
				}
				//绘制钥匙图片
				g.setClip(10,180,21,21);
				g.drawImage(keyImage,10,180,Graphics.TOP|Graphics.LEFT);
				//绘制小红牌
				g.setClip(128,187,7,10);
				// The card is red once state2.redCard is set and yellow otherwise, and it blinks on
				// blinkTick parity.
				if(state2.redCard) g.setColor(0xff0000);
				else g.setColor(0xffff00);
				// On odd blinkTick the card colour is set but nothing is filled, so the card
				// disappears for that frame.
				if(blinkTick%2==0){
					g.fillRect(128,187,7,10);
					g.setColor(0x0000);
					g.drawRect(128,187,6,9);
				}
				
				// On a red card, one fixed glyph replaces the counts.
				if(state2.redCard){
					g.setClip(137,188,6,7);
					g.drawImage(statusImage,131,175,Graphics.TOP|Graphics.LEFT);
				}
				else{
					g.setClip(137,188,6,7);
					// cardCount and the allowed count allowedCards[level-1] are each drawn as two digits,
					// with a separator glyph between them. Example: cardCount 12 shifts the sheet 6 px
					// for the tens digit and 12 px for the ones digit.
					g.drawImage(statusImage,137-state2.cardCount/10*6,175,Graphics.TOP|Graphics.LEFT);
					g.setClip(143,188,6,7);
					g.drawImage(statusImage,143-state2.cardCount%10*6,175,Graphics.TOP|Graphics.LEFT);
					g.setClip(149,188,6,7);
					g.drawImage(statusImage,89,175,Graphics.TOP|Graphics.LEFT);
					g.setClip(154,188,6,7);
					g.drawImage(statusImage,154-state2.allowedCards[state2.level-1]/10*6,175,Graphics.TOP|Graphics.LEFT);
					g.setClip(160,188,6,7);
					g.drawImage(statusImage,160-state2.allowedCards[state2.level-1]%10*6,175,Graphics.TOP|Graphics.LEFT);
				}
				// One 4 px segment per unit of player.speed+state2.drift.
				for(int i=0;i<player.speed+state2.drift;i++){
					g.setClip(35+4*i,188,4,5);
					g.drawImage(statusImage,35+4*i-62,188+0,Graphics.TOP|Graphics.LEFT);
				}
				// One 6x6 pip per level reached, 7 px apart from x 12; level 3 draws three pips.
				for(int i=0;i<state2.level;i++){
					g.setClip(12+7*i,10,6,6);
					g.drawImage(statusImage,12+7*i-47,10+0,Graphics.TOP|Graphics.LEFT);
				}
				// The race clock shows state2.frame as hours (frame/3600), minutes (frame%3600/60)
				// and seconds (frame%60), two 6 px digits each with separator glyphs between them.
				// frame 3725 shows 01, 02 and 05.
				g.setClip(95,7,11,13);
				g.drawImage(statusImage,59,7,Graphics.TOP|Graphics.LEFT);
				g.setClip(110,10,6,7);
				g.drawImage(statusImage,110-state2.frame/3600/10*6,-3,Graphics.TOP|Graphics.LEFT);
				g.setClip(116,10,6,7);
				g.drawImage(statusImage,116-state2.frame/3600%10*6,-3,Graphics.TOP|Graphics.LEFT);
				g.setClip(123,11,4,5);
				g.drawImage(statusImage,92,9,Graphics.TOP|Graphics.LEFT);
				g.setClip(128,10,6,7);
				g.drawImage(statusImage,128-state2.frame%3600/60/10*6,-3,Graphics.TOP|Graphics.LEFT);
				g.setClip(134,10,6,7);
				g.drawImage(statusImage,134-state2.frame%3600/60%10*6,-3,Graphics.TOP|Graphics.LEFT);
				g.setClip(141,11,4,5);
				g.drawImage(statusImage,110,9,Graphics.TOP|Graphics.LEFT);
				g.setClip(146,10,6,7);
				g.drawImage(statusImage,146-state2.frame%60/10*6,-3,Graphics.TOP|Graphics.LEFT);
				g.setClip(152,10,6,7);
				g.drawImage(statusImage,152-state2.frame%60%10*6,-3,Graphics.TOP|Graphics.LEFT);
	
			}
			// subMode 1 drops the panel from above (y 56-animPhase*32). subMode 2 shakes it by a
			// random -4..4 px while animPhase > 2, then pulses it 2 px inward on odd steps.
			// subMode 3 holds it with text, and subMode 4 shrinks it. The red card reads cardCount+1.
			// The yellow card's message depends on actionType: 0 and 1 share one message, 2 and 3
			// another, and 4 is the voluntary return.
			if(state2.redCard||state2.yellowCard)
				switch(subMode){
				case 1:
					// The panel falls 32 px per step of animPhase. At animPhase 2 its top is at
					// -8, and at 0 it rests at y 56.
					int xStart=60,yStart=56-animPhase*32;
					int endX=xStart+60,endY=yStart+80;
					if(state2.redCard) g.setColor(0xff0000);
					else g.setColor(0xffff00);
					g.setClip(xStart,yStart,endX-xStart+1,endY-yStart+1);
					g.fillRoundRect(xStart,yStart,endX-xStart,endY-yStart,2,2);
					g.setColor(0x347a5);
					g.drawRoundRect(xStart,yStart,endX-xStart,endY-yStart,2,2);
					break;
				case 2:
					int shakeY=0;
					xStart=58;
					yStart=56;
					endX=xStart+64;
					endY=yStart+80;
					if(state2.redCard) g.setColor(0xff0000);
					else g.setColor(0xffff00);
					if(animPhase>2){
						// Shake range is -4 to 4 px, because nextInt()%5 keeps the sign.
						shakeY=random.nextInt()%5;
						g.setClip(xStart,yStart+shakeY,endX-xStart+1,endY-yStart+1);
						g.fillRoundRect(xStart,yStart+shakeY,endX-xStart,endY-yStart,2,2);
						g.setColor(0x347a5);
						g.drawRoundRect(xStart,yStart+shakeY,endX-xStart,endY-yStart,2,2);
					}
					else{
						shakeY=0;
						// On odd animPhase the panel shrinks 2 px on every side, so it pulses as
						// animPhase counts down.
						g.setClip(xStart+animPhase%2*2,yStart+animPhase%2*2,endX-xStart+1-animPhase%2*4,endY-yStart+1-animPhase%2*4);
						g.fillRoundRect(xStart+animPhase%2*2,yStart+animPhase%2*2,endX-xStart-animPhase%2*4,endY-yStart-animPhase%2*4,2,2);
						g.setColor(0x347a5);
						g.drawRoundRect(xStart+animPhase%2*2,yStart+animPhase%2*2,endX-xStart-animPhase%2*4,endY-yStart-animPhase%2*4,2,2);
					}
					g.setFont(Font.getFont(32,0,8));
					// The red card count shown is cardCount+1, with a small yellow card glyph
					// drawn inside the text gap.
					if(state2.redCard){
						g.setColor(0x11ff);
						g.drawString("红牌",xStart+19,yStart+12+shakeY,Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffffff);
						g.drawString("累积    x"+(state2.cardCount+1),xStart+7,yStart+33+shakeY,Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffff00);
						g.fillRect(xStart+34,yStart+35+shakeY,7,10);
						g.setColor(0x0000);
						g.drawRect(xStart+34,yStart+35+shakeY,6,9);
						g.setColor(0x11ff);
						g.drawString("出局！",xStart+19,yStart+55+shakeY,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setColor(0x11ff);
						g.drawString("黄牌",xStart+19,yStart+12+shakeY,Graphics.TOP|Graphics.LEFT);
						switch(player.actionType){
							case 0:
								g.setColor(0xff0000);
								g.drawString("落水违例",xStart+7,yStart+33+shakeY,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55+shakeY,Graphics.TOP|Graphics.LEFT);
								break;
							case 1:
								g.setColor(0xff0000);
								g.drawString("落水违例",xStart+7,yStart+33+shakeY,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55+shakeY,Graphics.TOP|Graphics.LEFT);
								break;
							case 2:
								g.setColor(0xff0000);
								g.drawString("碰撞违例",xStart+7,yStart+33+shakeY,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55+shakeY,Graphics.TOP|Graphics.LEFT);
								break;
							case 3:
								g.setColor(0xff0000);
								g.drawString("碰撞违例",xStart+7,yStart+33+shakeY,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55+shakeY,Graphics.TOP|Graphics.LEFT);
								break;
							case 4:
								g.setColor(0xff0000);
								g.drawString("主动求助",xStart+7,yStart+33+shakeY,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("返回赛点",xStart+7,yStart+55+shakeY,Graphics.TOP|Graphics.LEFT);
								break;
						}
					}
					break;
				case 3:
					xStart=58;
					yStart=56;
					endX=xStart+64;
					endY=yStart+80;
					if(state2.redCard) g.setColor(0xff0000);
					else g.setColor(0xffff00);
					g.setClip(xStart,yStart,endX-xStart+1,endY-yStart+1);
					g.fillRoundRect(xStart,yStart,endX-xStart,endY-yStart,2,2);
					g.setColor(0x347a5);
					g.drawRoundRect(xStart,yStart,endX-xStart,endY-yStart,2,2);
					g.setFont(Font.getFont(32,0,8));
					if(state2.redCard){
						g.setColor(0x11ff);
						g.drawString("红牌",xStart+19,yStart+12,Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffffff);
						g.drawString("累积    x"+(state2.cardCount+1),xStart+7,yStart+33,Graphics.TOP|Graphics.LEFT);
						g.setColor(0xffff00);
						g.fillRect(xStart+34,yStart+35,7,10);
						g.setColor(0x0000);
						g.drawRect(xStart+34,yStart+35,6,9);
						g.setColor(0x11ff);
						g.drawString("出局！",xStart+19,yStart+55,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setColor(0x11ff);
						g.drawString("黄牌",xStart+19,yStart+12,Graphics.TOP|Graphics.LEFT);
						switch(player.actionType){
							case 0:
								g.setColor(0xff0000);
								g.drawString("落水违例",xStart+7,yStart+33,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55,Graphics.TOP|Graphics.LEFT);
								break;
							case 1:
								g.setColor(0xff0000);
								g.drawString("落水违例",xStart+7,yStart+33,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55,Graphics.TOP|Graphics.LEFT);
								break;
							case 2:
								g.setColor(0xff0000);
								g.drawString("碰撞违例",xStart+7,yStart+33,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55,Graphics.TOP|Graphics.LEFT);
								break;
							case 3:
								g.setColor(0xff0000);
								g.drawString("碰撞违例",xStart+7,yStart+33,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("强制折返",xStart+7,yStart+55,Graphics.TOP|Graphics.LEFT);
								break;
							case 4:
								g.setColor(0xff0000);
								g.drawString("主动求助",xStart+7,yStart+33,Graphics.TOP|Graphics.LEFT);
								g.setColor(0x11ff);
								g.drawString("返回赛点",xStart+7,yStart+55,Graphics.TOP|Graphics.LEFT);
								break;
						}
					}
					break;
				case 4:
					// The panel shrinks toward the lower right. At animPhase 4 it spans (59,58) to
					// (119,138), and at animPhase 2 it spans (97,130) to (127,170).
					int x = 59+(4-animPhase)*19,y = 58+(4-animPhase)*36;
					int x2 = 119+(4-animPhase)*4,y2 = y+80-(4-animPhase)*20;
					if(state2.redCard) g.setColor(0xff0000);
					else g.setColor(0xffff00);
					g.setClip(x,y,x2-x+1,y2-y+1);
					g.fillRoundRect(x,y,x2-x,y2-y,2,2);
					g.setColor(0x347a5);
					g.drawRoundRect(x,y,x2-x,y2-y,2,2);
					break;
				}
			// subMode 0 opens the panel from the centre with height (4-animPhase)*20, 1 shows the
			// text for player.panelKind, and 2 closes it. Kind 2 uses the red panel.
			if(player.showingPanel)
				switch(subMode){
				case 0:
					// The panel opens from y 94 with height (4-animPhase)*20. At animPhase 2 it
					// spans y 74 to 114, and at 0 it is y 54 to 134, the same rectangle case 1
					// draws.
					int xStart=34,yStart=94-(4-animPhase)*10;
					if(player.panelKind==2) g.setColor(0xcc2222);
					else g.setColor(0xcceeff);
					g.setClip(xStart,yStart,117,(4-animPhase)*10*2+2);
					g.fillRoundRect(xStart,yStart,115,(4-animPhase)*10*2,2,2);
					if(player.panelKind==2) g.setColor(0xff0000);
					else g.setColor(0x347a5);
					g.drawRoundRect(xStart,yStart,116,(4-animPhase)*10*2,2,2);
					break;
				case 1:
					xStart=34;
					yStart=54;
					if(player.panelKind==2){
						g.setClip(xStart,yStart,117,81);
						g.setColor(0xcc2222);
						g.fillRoundRect(xStart,yStart,115,80,2,2);
						g.setColor(0xff0000);
						g.drawRoundRect(xStart,yStart,116,80,2,2);
						g.setColor(0xff1199);
					}
					else{
						g.setClip(xStart,yStart,117,81);
						g.setColor(0xcceeff);
						g.fillRoundRect(xStart,yStart,115,80,2,2);
						g.setColor(0x347a5);
						g.drawRoundRect(xStart,yStart,116,80,2,2);
						g.setColor(0x11ff);
					}
					g.setFont(Font.getFont(32,0,8));
					// drawText sets colour 0x11ff itself, so the colour chosen above does not
					// reach the text. Text starts near x 41 and wraps about 91 px out.
					switch(player.panelKind){
					case 0:
						drawText(g,"可按0强行返回赛点,但将为此得到一张黄牌!",42-2,70);
						break;
					case 1:
						drawText(g,stageHints[state2.level-1],43-2,70);
						break;
					case 2:
						drawText(g,"失去浮冰，无法跳过冰海，比赛结束！",43-2,70);
						break;
					}
					break;
				case 2:
					xStart=34;
					// Closing runs the opening in reverse. At animPhase 4 the panel spans y 58 to
					// 138, and at 0 its height is 0 at y 98.
					yStart=58+(4-animPhase)*10;
					if(player.panelKind==2){
						g.setClip(xStart,yStart,117,animPhase*10*2+1);
						g.setColor(0xcc2222);
						g.fillRoundRect(xStart,yStart,115,animPhase*10*2,2,2);
						g.setColor(0xff0000);
						g.drawRoundRect(xStart,yStart,116,animPhase*10*2,2,2);
					}
					else{
						g.setClip(xStart,yStart,117,animPhase*10*2+1);
						g.setColor(0xcceeff);
						g.fillRoundRect(xStart,yStart,115,animPhase*10*2,2,2);
						g.setColor(0x347a5);
						g.drawRoundRect(xStart,yStart,116,animPhase*10*2,2,2);
					}
					break;
				}
		}
		else if(state==100){
			// The result screen's first phase closes two sky-coloured bands. At animPhase 8 the
			// top band is 10 px and the bottom band 6 px. At 0 the top band is 130 px and the
			// bottom band starts at y 136.
			if(subMode==0){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,130-animPhase*15);
				g.fillRect(0,0,screenWidth,130-animPhase*15);
				g.setClip(0,208-(8-animPhase)*9,screenWidth,78-animPhase*9);
				g.fillRect(0,208-(8-animPhase)*9,screenWidth,78-animPhase*9);
			}
			else if(subMode==1){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,screenHeight);
				g.fillRect(0,0,screenWidth,screenHeight);
				// Frame choice depends on whether a record exists and this run did not beat it.
				// Then the small 21x23 figure leads and the 23x25 player follows; otherwise the
				// roles swap. Each alternates two frames on animPhase parity.
				if(state2.frame>=stageTimes[state2.level-1]&&stageTimes[state2.level-1]!=0){
					if(animPhase>8){
						g.setClip(120-animPhase*11,112,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,120-animPhase*11-121,32,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,120-animPhase*11-121-21,32,Graphics.TOP|Graphics.LEFT);
					}
					else{
						if(animPhase>4){
							g.setClip(120-animPhase*11,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,120-animPhase*11-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,120-animPhase*11-121-21,32,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(88,112,21,23);
							g.drawImage(penguinImage,-54,32,Graphics.TOP|Graphics.LEFT);
						}
						// The second figure enters only when animPhase is 8 or less, moving 16 px
						// per step toward x 62.
						g.setClip(62-animPhase*16,110,23,25);
						if(animPhase%2==0)
							g.drawImage(penguinImage,62-animPhase*16-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,62-animPhase*16-46,110,Graphics.TOP|Graphics.LEFT);
					}
				}
				else{
					if(animPhase>8){
						g.setClip(120-animPhase*11,110,23,25);
						if(animPhase%2==0)
							g.drawImage(penguinImage,120-animPhase*11-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,120-animPhase*11-46,110,Graphics.TOP|Graphics.LEFT);
					}
					else{
						if(animPhase>4){
							g.setClip(120-animPhase*11,110,23,25);
							if(animPhase%2==0)
								g.drawImage(penguinImage,120-animPhase*11-23,110,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,120-animPhase*11-46,110,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(88,110,23,25);
							g.drawImage(penguinImage,65,110,Graphics.TOP|Graphics.LEFT);
						}
						g.setClip(62-animPhase*16,112,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,62-animPhase*16-121,32,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,62-animPhase*16-121-21,32,Graphics.TOP|Graphics.LEFT);
					}
				}
			}
			else if(subMode==2){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,screenHeight);
				g.fillRect(0,0,screenWidth,screenHeight);
				g.setColor(4607);
				g.setFont(Font.getFont(32,0,8));
				// Four outcomes: no record yet shows the best message with sparkles. More than 100
				// over the record shows message 0. From the record up to 100 over shows message 1.
				// Under the record shows message 2 with sparkles. With a record of 300, times 450,
				// 350 and 299 give messages 0, 1 and 2.
				if(stageTimes[state2.level-1]==0){
					if(animPhase%3!=0){
						g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
						drawTime(g,state2.frame,90,70);
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,88,35,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,65,35,Graphics.TOP|Graphics.LEFT);
					}
					g.setClip(62,112,21,23);
					g.drawImage(penguinImage,-59,32,Graphics.TOP|Graphics.LEFT);
					if(animPhase%3!=0){
						g.setClip(80,108,7,6);
						g.drawImage(statusImage,27,101,Graphics.TOP|Graphics.LEFT);
					}
					drawSparkles(g,58,90,38,20,1);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[2],35,145,Graphics.TOP|Graphics.LEFT);
				}
				else if(state2.frame>stageTimes[state2.level-1]+100){
					g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
					drawTime(g,state2.frame,90,70);
					g.setClip(62,110,23,25);
					g.drawImage(penguinImage,-7,110,Graphics.TOP|Graphics.LEFT);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[0],35,145,Graphics.TOP|Graphics.LEFT);
					g.setClip(88,112,21,23);
					g.drawImage(penguinImage,-54,32,Graphics.TOP|Graphics.LEFT);
				}
				else if(state2.frame>=stageTimes[state2.level-1]){
					g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
					drawTime(g,state2.frame,90,70);
					g.setClip(62,110,23,25);
					g.drawImage(penguinImage,62,110,Graphics.TOP|Graphics.LEFT);
					g.setClip(88,112,21,23);
					g.drawImage(penguinImage,-54,32,Graphics.TOP|Graphics.LEFT);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[1],35,145,Graphics.TOP|Graphics.LEFT);
				}
				else if(state2.frame<stageTimes[state2.level-1]){
					if(animPhase%3!=0){
						g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
						drawTime(g,state2.frame,90,70);
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,88,35,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,65,35,Graphics.TOP|Graphics.LEFT);
					}
					g.setClip(62,112,21,23);
					g.drawImage(penguinImage,-59,32,Graphics.TOP|Graphics.LEFT);
					drawSparkles(g,58,90,38,20,1);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[2],35,145,Graphics.TOP|Graphics.LEFT);
				}
				// The previous record line is drawn only when one exists.
				if(stageTimes[state2.level-1]>0){
					g.setClip(35,85,60,20);
					g.drawString("历史纪录",35,85,Graphics.TOP|Graphics.LEFT);
					drawTime(g,stageTimes[state2.level-1],90,85);
				}
			}
			else if(subMode==3){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,screenHeight);
				g.fillRect(0,0,screenWidth,screenHeight);
				// The exit phase moves both figures right, at speeds set by the same outcome bands
				// as subMode 2, with sparkles trailing the cases that do not lose to the record by
				// more than 100.
				if(stageTimes[state2.level-1]!=0&&state2.frame>=stageTimes[state2.level-1]){
					if(state2.frame>stageTimes[state2.level-1]+100){
						if(animPhase>4){
							g.setClip(88+(8-animPhase)*15,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*15-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*15-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62,110,23,25);
							g.drawImage(penguinImage,39,110,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(88+(8-animPhase)*16,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*16-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*16-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62+(8-animPhase)*8,110,23,25);
							if(animPhase%3==0)
								g.drawImage(penguinImage,62+(8-animPhase)*8-23,110,Graphics.TOP|Graphics.LEFT);
							else if(animPhase%3==1)
								g.drawImage(penguinImage,62+(8-animPhase)*8-46,110,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,62+(8-animPhase)*8-69,110,Graphics.TOP|Graphics.LEFT);
						}
					}
					else if(state2.frame>=stageTimes[state2.level-1]){
						if(animPhase>4){
							g.setClip(88+(8-animPhase)*8,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*8-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*8-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62,110,23,25);
							g.drawImage(penguinImage,39,110,Graphics.TOP|Graphics.LEFT);
							drawSparkles(g,82,62,0,0,0);
						}
						else{
							g.setClip(88+(8-animPhase)*12,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*12-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*12-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62+(8-animPhase)*8,110,23,25);
							if(animPhase%2==0)
								g.drawImage(penguinImage,62+(8-animPhase)*8-23,110,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,62+(8-animPhase)*8-46,110,Graphics.TOP|Graphics.LEFT);
							drawSparkles(g,82+(8-animPhase)*8,112,0,0,0);
						}
					}
				}
				else{
					if(animPhase>4){
						g.setClip(88+(8-animPhase)*11,110,23,25);
						if(animPhase%2==0)
							g.drawImage(penguinImage,88+(8-animPhase)*11-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,88+(8-animPhase)*11-46,110,Graphics.TOP|Graphics.LEFT);
						g.setClip(62,112,21,23);
						g.drawImage(penguinImage,-59,32,Graphics.TOP|Graphics.LEFT);
						drawSparkles(g,82,112,0,0,0);
					}
					else{
						g.setClip(88+(8-animPhase)*11,110,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,88+(8-animPhase)*11-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,88+(8-animPhase)*11-46,110,Graphics.TOP|Graphics.LEFT);
						g.setClip(62+(8-animPhase)*11,112,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,62+(8-animPhase)*11-121,32,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,62+(8-animPhase)*11-121-21,32,Graphics.TOP|Graphics.LEFT);
						drawSparkles(g,82+(8-animPhase)*11,112,0,0,0);
					}
				}
			}
			else if(subMode==4){
				// The closing screen draws only when state2.finished is set. Its text blinks on
				// even animPhase while two figures move in from the right, 8 px per step.
				if(state2.finished){
					g.setColor(118,250,255);
					g.setClip(0,0,screenWidth,screenHeight);
					g.fillRect(0,0,screenWidth,screenHeight);
					drawSparkles(g,48,70,68,20,1);
					g.setClip(150-animPhase*8,105,21,23);
					g.drawImage(penguinImage,150-animPhase*8-97,25,Graphics.TOP|Graphics.LEFT);
					g.setClip(140-animPhase*8,115,23,25);
					g.drawImage(penguinImage,140-animPhase*8-23,90,Graphics.TOP|Graphics.LEFT);
					g.setColor(4607);
					g.setFont(Font.getFont(32,0,8));
					if(animPhase%2==0){
						g.setClip(45,149,100,20);
						g.drawString("顺利通过比赛！",45,149,Graphics.TOP|Graphics.LEFT);
					}
				}
			}
			// After any subMode of state 100, two fixed text lines are drawn at (40,70) and
			// (30,100) over whatever was painted.
			g.setClip(0,0,176,208);
			g.setFont(Font.getFont(32,0,8));
			g.setColor(13226);
			g.drawString("本版本为试玩版，完",40,70,Graphics.TOP|Graphics.LEFT);
			g.drawString("整体验请到百宝箱下载！",30,100,Graphics.TOP|Graphics.LEFT);
		}
		else if(state==3){
			// State 3 repeats state 100's five phases with the same formulas but without the two
			// trailing text lines.
			if(subMode==0){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,130-animPhase*15);
				g.fillRect(0,0,screenWidth,130-animPhase*15);
				g.setClip(0,208-(8-animPhase)*9,screenWidth,78-animPhase*9);
				g.fillRect(0,208-(8-animPhase)*9,screenWidth,78-animPhase*9);
			}
			else if(subMode==1){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,screenHeight);
				g.fillRect(0,0,screenWidth,screenHeight);
				if(state2.frame>=stageTimes[state2.level-1]&&stageTimes[state2.level-1]!=0){
					if(animPhase>8){
						g.setClip(120-animPhase*11,112,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,120-animPhase*11-121,32,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,120-animPhase*11-121-21,32,Graphics.TOP|Graphics.LEFT);
					}
					else{
						if(animPhase>4){
							g.setClip(120-animPhase*11,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,120-animPhase*11-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,120-animPhase*11-121-21,32,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(88,112,21,23);
							g.drawImage(penguinImage,-54,32,Graphics.TOP|Graphics.LEFT);
						}
						g.setClip(62-animPhase*16,110,23,25);
						if(animPhase%2==0)
							g.drawImage(penguinImage,62-animPhase*16-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,62-animPhase*16-46,110,Graphics.TOP|Graphics.LEFT);
					}
				}
				else{
					if(animPhase>8){
						g.setClip(120-animPhase*11,110,23,25);
						if(animPhase%2==0)
							g.drawImage(penguinImage,120-animPhase*11-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,120-animPhase*11-46,110,Graphics.TOP|Graphics.LEFT);
					}
					else{
						if(animPhase>4){
							g.setClip(120-animPhase*11,110,23,25);
							if(animPhase%2==0)
								g.drawImage(penguinImage,120-animPhase*11-23,110,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,120-animPhase*11-46,110,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(88,110,23,25);
							g.drawImage(penguinImage,65,110,Graphics.TOP|Graphics.LEFT);
						}
						g.setClip(62-animPhase*16,112,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,62-animPhase*16-121,32,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,62-animPhase*16-121-21,32,Graphics.TOP|Graphics.LEFT);
					}
				}
			}
			else if(subMode==2){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,screenHeight);
				g.fillRect(0,0,screenWidth,screenHeight);
				g.setColor(4607);
				g.setFont(Font.getFont(32,0,8));
				if(stageTimes[state2.level-1]==0){
					if(animPhase%3!=0){
						g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
						drawTime(g,state2.frame,90,70);
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,88,35,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,65,35,Graphics.TOP|Graphics.LEFT);
					}
					g.setClip(62,112,21,23);
					g.drawImage(penguinImage,-59,32,Graphics.TOP|Graphics.LEFT);
					if(animPhase%3!=0){
						g.setClip(80,108,7,6);
						g.drawImage(statusImage,27,101,Graphics.TOP|Graphics.LEFT);
					}
					drawSparkles(g,58,90,38,20,1);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[2],35,145,Graphics.TOP|Graphics.LEFT);
				}
				else if(state2.frame>stageTimes[state2.level-1]+100){
					g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
					drawTime(g,state2.frame,90,70);
					g.setClip(62,110,23,25);
					g.drawImage(penguinImage,-7,110,Graphics.TOP|Graphics.LEFT);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[0],35,145,Graphics.TOP|Graphics.LEFT);
					g.setClip(88,112,21,23);
					g.drawImage(penguinImage,-54,32,Graphics.TOP|Graphics.LEFT);
				}
				else if(state2.frame>=stageTimes[state2.level-1]){
					g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
					drawTime(g,state2.frame,90,70);
					g.setClip(62,110,23,25);
					g.drawImage(penguinImage,62,110,Graphics.TOP|Graphics.LEFT);
					g.setClip(88,112,21,23);
					g.drawImage(penguinImage,-54,32,Graphics.TOP|Graphics.LEFT);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[1],35,145,Graphics.TOP|Graphics.LEFT);
				}
				else if(state2.frame<stageTimes[state2.level-1]){
					if(animPhase%3!=0){
						g.drawString("过关时间",35,70,Graphics.TOP|Graphics.LEFT);
						drawTime(g,state2.frame,90,70);
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,88,35,Graphics.TOP|Graphics.LEFT);
					}
					else{
						g.setClip(88,110,23,28);
						g.drawImage(penguinImage,65,35,Graphics.TOP|Graphics.LEFT);
					}
					g.setClip(62,112,21,23);
					g.drawImage(penguinImage,-59,32,Graphics.TOP|Graphics.LEFT);
					drawSparkles(g,58,90,38,20,1);
					g.setClip(35,145,100,20);
					g.drawString(resultMessages[2],35,145,Graphics.TOP|Graphics.LEFT);
				}
				if(stageTimes[state2.level-1]>0){
					g.setClip(35,85,60,20);
					g.drawString("历史纪录",35,85,Graphics.TOP|Graphics.LEFT);
					drawTime(g,stageTimes[state2.level-1],90,85);
				}
			}
			else if(subMode==3){
				g.setColor(118,250,255);
				g.setClip(0,0,screenWidth,screenHeight);
				g.fillRect(0,0,screenWidth,screenHeight);
				if(stageTimes[state2.level-1]!=0&&state2.frame>=stageTimes[state2.level-1]){
					if(state2.frame>stageTimes[state2.level-1]+100){
						if(animPhase>4){
							g.setClip(88+(8-animPhase)*15,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*15-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*15-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62,110,23,25);
							g.drawImage(penguinImage,39,110,Graphics.TOP|Graphics.LEFT);
						}
						else{
							g.setClip(88+(8-animPhase)*16,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*16-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*16-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62+(8-animPhase)*8,110,23,25);
							if(animPhase%3==0)
								g.drawImage(penguinImage,62+(8-animPhase)*8-23,110,Graphics.TOP|Graphics.LEFT);
							else if(animPhase%3==1)
								g.drawImage(penguinImage,62+(8-animPhase)*8-46,110,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,62+(8-animPhase)*8-69,110,Graphics.TOP|Graphics.LEFT);
						}
					}
					else if(state2.frame>=stageTimes[state2.level-1]){
						if(animPhase>4){
							g.setClip(88+(8-animPhase)*8,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*8-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*8-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62,110,23,25);
							g.drawImage(penguinImage,39,110,Graphics.TOP|Graphics.LEFT);
							drawSparkles(g,82,62,0,0,0);
						}
						else{
							g.setClip(88+(8-animPhase)*12,112,21,23);
							if(animPhase%2==0)
								g.drawImage(penguinImage,88+(8-animPhase)*12-121,32,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,88+(8-animPhase)*12-121-21,32,Graphics.TOP|Graphics.LEFT);
							g.setClip(62+(8-animPhase)*8,110,23,25);
							if(animPhase%2==0)
								g.drawImage(penguinImage,62+(8-animPhase)*8-23,110,Graphics.TOP|Graphics.LEFT);
							else
								g.drawImage(penguinImage,62+(8-animPhase)*8-46,110,Graphics.TOP|Graphics.LEFT);
							drawSparkles(g,82+(8-animPhase)*8,112,0,0,0);
						}
					}
				}
				else{
					if(animPhase>4){
						g.setClip(88+(8-animPhase)*11,110,23,25);
						if(animPhase%2==0)
							g.drawImage(penguinImage,88+(8-animPhase)*11-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,88+(8-animPhase)*11-46,110,Graphics.TOP|Graphics.LEFT);
						g.setClip(62,112,21,23);
						g.drawImage(penguinImage,-59,32,Graphics.TOP|Graphics.LEFT);
						drawSparkles(g,82,112,0,0,0);
					}
					else{
						g.setClip(88+(8-animPhase)*11,110,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,88+(8-animPhase)*11-23,110,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,88+(8-animPhase)*11-46,110,Graphics.TOP|Graphics.LEFT);
						g.setClip(62+(8-animPhase)*11,112,21,23);
						if(animPhase%2==0)
							g.drawImage(penguinImage,62+(8-animPhase)*11-121,32,Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(penguinImage,62+(8-animPhase)*11-121-21,32,Graphics.TOP|Graphics.LEFT);
						drawSparkles(g,82+(8-animPhase)*11,112,0,0,0);
					}
				}
			}
			else if(subMode==4){
				if(state2.finished){
					g.setColor(118,250,255);
					g.setClip(0,0,screenWidth,screenHeight);
					g.fillRect(0,0,screenWidth,screenHeight);
					drawSparkles(g,48,70,68,20,1);
					g.setClip(150-animPhase*8,105,21,23);
					g.drawImage(penguinImage,150-animPhase*8-97,25,Graphics.TOP|Graphics.LEFT);
					g.setClip(140-animPhase*8,115,23,25);
					g.drawImage(penguinImage,140-animPhase*8-23,90,Graphics.TOP|Graphics.LEFT);
					g.setColor(4607);
					g.setFont(Font.getFont(32,0,8));
					if(animPhase%2==0){
						g.setClip(45,149,100,20);
						g.drawString("顺利通过比赛！",45,149,Graphics.TOP|Graphics.LEFT);
					}
				}
			}
		}
		// Every state ends with the full-screen clip and the 32 px corner overlay on even
		// blinkCounter.
		g.setClip(0,0,176,208);
		if(blinkCounter%2==0)
			g.drawImage(demoImage,176-32,0,Graphics.TOP|Graphics.LEFT);
	}	
	/**
	 * Draws a string one character at a time from (x, y) in 15 px rows. It wraps once the pen
	 * offset reaches 50+x px, so the line width depends on x. It uses the same width rule as the
	 * help page: each character moves by the previous character's width plus 1.
	 */
	public void drawText(Graphics g,String whatSay,int x,int y){
		int colWidth=0;
		int lineWidth=50;
		int currentRow=0;
		int lineIndex=0;
		int charHeight=15;
		Font font=Font.getFont(32,0,8);
		g.setColor(0x11ff);
		g.setClip(0,0,screenWidth,screenHeight);
		g.setFont(Font.getFont(32,0,8));   
		for(lineIndex=0;lineIndex<whatSay.length();lineIndex++){
			// A '\n' goes to the wrap branch: it starts a new row and is itself drawn at offset 0
			// there.
			if(colWidth<lineWidth+x&&whatSay.charAt(lineIndex)!='\n'){
				if(lineIndex>0){
					colWidth+=(font.charWidth(whatSay.charAt(lineIndex-1))+1);
				}
			}
			else{
				colWidth=0;
				currentRow++;
			}
			g.drawString(""+whatSay.charAt(lineIndex),x+colWidth,y+currentRow*charHeight,Graphics.TOP|Graphics.LEFT);
		}
	}
	/**
	 * Draws star glyphs from statusImage. Type 0 builds up one, two or three stars of growing size
	 * along a rising diagonal as animPhase%3 goes 0, 1, 2. Type 1 scatters random stars over a w
	 * by h area.
	 */
	public void drawSparkles(Graphics g,int x,int y,int w,int h,int type){
		if(type==0){
			switch(animPhase%3){
				case 0:
					g.setClip(x,y,5,4);
					g.drawImage(statusImage,x-55,y-3,Graphics.TOP|Graphics.LEFT);
					break;
				case 1:
					g.setClip(x,y,5,4);
					g.drawImage(statusImage,x-55,y-3,Graphics.TOP|Graphics.LEFT);
					g.setClip(x+7,y-4,7,6);
					g.drawImage(statusImage,x+7-53,y-4-7,Graphics.TOP|Graphics.LEFT);
					break;
				case 2:
					g.setClip(x,y,5,4);
					g.drawImage(statusImage,x-55,y-3,Graphics.TOP|Graphics.LEFT);
					g.setClip(x+7,y-4,7,6);
					g.drawImage(statusImage,x+7-53,y-4-7,Graphics.TOP|Graphics.LEFT);
					g.setClip(x+17,y-12,11,10);
					g.drawImage(statusImage,x+17-16,y-12,Graphics.TOP|Graphics.LEFT);
					break;
			}
		}
		else if(type==1){
			// Type 1 splits the area into 12x8 cells, w/12 by h/8 of them, so w 38 and h 20 give
			// 3x2 cells. Each cell draws one of three star sizes, offset -9 to 9 px and -3 to 3
			// px, or nothing for outcome 3.
			int smallWidth=12,smallHeight=8;
			int colCount=w/smallWidth,rowCount=h/smallHeight,i=0,xx=0;
			for(xx=0;xx<colCount;xx++){
				for(i=0;i<rowCount;i++){
					switch(Math.abs(random.nextInt())%4){
						case 0:
							int xOffset=random.nextInt()%10;
							int yOffset=random.nextInt()%4;
							g.setClip(x+xx*smallWidth+xOffset,y+i*smallHeight+yOffset,5,4);
							g.drawImage(statusImage,x+xx*smallWidth+xOffset-55,y+i*smallHeight+yOffset-3,Graphics.TOP|Graphics.LEFT);
							break;
						case 1:
							int xOffset2=random.nextInt()%10;
							int yOffset2=random.nextInt()%4;
							g.setClip(x+xx*smallWidth+xOffset2,y+i*smallHeight+yOffset2,7,6);
							g.drawImage(statusImage,x+xx*smallWidth+xOffset2-53,y+i*smallHeight+yOffset2-7,Graphics.TOP|Graphics.LEFT);
							break;
						case 2:
							int xOffset3=random.nextInt()%10;
							int yOffset3=random.nextInt()%4;
							g.setClip(x+xx*smallWidth+xOffset3,y+i*smallHeight+yOffset3,11,10);
							g.drawImage(statusImage,x+xx*smallWidth+xOffset3-16,y+i*smallHeight+yOffset3,Graphics.TOP|Graphics.LEFT);
							break;
					}
				}
			}
		}
	}
	/**
	 * Static backdrop for the title screens: sky, far water, ground colour, the far landscape, a
	 * row of middle snow slices with water under them, and a 72x9 strip at y 187. Every layer
	 * moves by scrollOffsetY, so one value slides the whole scene.
	 */
	public void drawScrolledBackground(Graphics g, int scrollOffsetY) {
		int i=0;
		for(i=0;i<11;i++){
			g.setClip(0+i*16,0+scrollOffsetY,16,93);
			g.drawImage(skyImage,0+i*16,0+scrollOffsetY,Graphics.TOP|Graphics.LEFT);

			if(waterFlipped){
				g.setClip(0+i*16,102+scrollOffsetY,16,16);
				g.drawImage(waterImage,0+i*16,102+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
			}
			else{
				g.setClip(0+i*16,102+scrollOffsetY,16,16);
				g.drawImage(waterImage,0+i*16-16,102+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
			}
		}
		int downY=93;
		g.setColor(0x66ffff);
		g.setClip(0,downY+scrollOffsetY,screenWidth,115);
		g.fillRect(0,downY+scrollOffsetY,screenWidth,115);
		int biY=29;
		g.setClip(0,biY+scrollOffsetY,screenWidth,82);
		g.drawImage(bgImage,0,biY+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
		for(i=0;i<11;i++){
			g.setClip(i*16,0+snowY+scrollOffsetY,16,64);
			// Shifting snowImage by 16 px always shows the middle slice, so the title ground has
			// no edges.
			g.drawImage(snowImage,i*16-16,0+snowY+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
			if(waterFlipped){
				g.setClip(0+i*16,snowY+44+scrollOffsetY,16,16);
				g.drawImage(waterImage,0+i*16,snowY+44+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
			}
			else{
				g.setClip(0+i*16,snowY+44+scrollOffsetY,16,16);
				g.drawImage(waterImage,0+i*16-16,snowY+44+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
			}
		}
		g.setClip(51,187+scrollOffsetY,72,9);
		g.drawImage(cpImage,51,187+scrollOffsetY,Graphics.TOP|Graphics.LEFT);
	}


	//可共用
	public void drawTime(Graphics g,int elapsedTicks,int xPos,int yPos){
		// Formats a count as hh:mm:ss with zero padding: 60 units per second field, 3600 per hour.
		// 3725 gives 01:02:05. Hours are not wrapped, so 360000 gives 100:00:00, which is wider
		// than the 60x20 clip.
		String min="",sec="",tempT;
		int secondsVal = elapsedTicks%60;      
		int minutesVal = elapsedTicks/60%60;  
		int hoursVal = elapsedTicks/3600; 
		if(hoursVal < 10){
			tempT="0"+hoursVal;
		}
		else{
			tempT=""+hoursVal;
		}
		tempT+=":";
		if(minutesVal < 10){
			tempT+="0"+minutesVal;
		}
		else{
			tempT+=""+minutesVal;
		}
		tempT+=":";
		if(secondsVal < 10){
			tempT+="0"+secondsVal;
		}
		else{
			tempT+=""+secondsVal;
		}
		g.setClip(xPos,yPos,60,20);
		g.setColor(0x11ff);
		g.drawString(tempT,xPos,yPos,Graphics.TOP|Graphics.LEFT);
	}
	/**
	 * Clears every flag processKeys can set plus inputPending. The *Lit flags and the key queue
	 * are left alone.
	 */
	public void resetKeyFlags(){
		keyUp=false;
		keyDown=false;
		keyLeft=false;
		keyRight=false;
		keyFire=false;
		keyZero=false;
		inputPending=false;
		softKeyRight=false;
		softKeyLeft=false;
	}
	/**
	 * Stores the key code in the first empty slot. It is dropped while a key is held or once three
	 * keys wait. The byte cast keeps the low 8 bits, which leaves 48 and the soft key codes -6 and
	 * -7 unchanged.
	 */
	public void queueKey(int keyCode){
		int i;
		if(!keyHeld&&keyCount<keyBufferSize-1){
			for(i=0;i<keyBufferSize;i++){
				if(keyBuffer[i]==127){
					keyBuffer[i]=(byte)keyCode;
					keyCount++;
					return;
				}
			}
		}
	}
	/**
	 * Marks every slot empty and resets the count. This does not touch keyHeld.
	 */
	public void clearKeyBuffer(){
		int i=0;
			for(i=0;i<keyBufferSize;i++){
				keyBuffer[i]=127;
			}
			keyCount=0;
	}
	/**
	 * Reads the head of the queue. -7 sets softKeyLeft, -6 sets softKeyRight, 48 sets keyZero, and
	 * any other code is mapped through getGameAction. Flags only accumulate here; the caller
	 * clears them with resetKeyFlags.
	 */
	public void processKeys(){
		byte keyCode=0;
		int gameAction=0;
		if(keyBuffer[0]!=127){
			keyCode=keyBuffer[0];
			gameAction=getGameAction(keyCode);
			if(keyCode==-7){
				softKeyLeft=true;
			}
			else if(keyCode==-6){
				softKeyRight=true;
			}
			else if(keyCode==48){
				keyZero=true;
			}
			else{
				switch(gameAction){
				case UP:
					keyUp=true;
					break;
				case LEFT:
					keyLeft=true;
					break;
				case FIRE:
					keyFire=true;
					break;
				case RIGHT:
					keyRight=true;
					break;
				case DOWN:
					keyDown=true;
					break;
				}
			}
		}
		// A held key stays at the head, so each later call sets its flag again. The call after
		// release drops it.
		if(!keyHeld){
			shiftKeyBuffer();
		}
	}
	/**
	 * Drops the head entry by moving the queued keys up one slot. With {-6, 48, 127, 127} and a
	 * count of 2 the result is {48, 127, 127, 127} with a count of 1. The copy of slot keyCount
	 * brings the empty marker forward.
	 */
	public void shiftKeyBuffer(){
		int i=1;
		if(keyCount>0&&keyCount<keyBufferSize){
			for(i=1;i<=keyCount;i++){
				keyBuffer[i-1]=keyBuffer[i];
			}
			keyCount--;
		}
		// Runs even on an empty queue, so processKeys only holds a head key until the next call
		// after release.
		keyHeld=false;
	}
	/**
	 * The key is queued before keyHeld is set, so this press gets in. keyHeld then blocks further
	 * presses until keyReleased.
	 */
	public void keyPressed(int keyCode){
		inputPending=true;
		queueKey(keyCode);
		keyHeld=true;
	}
	public void keyReleased(int keyCode){
		keyHeld=false;
	}
}
