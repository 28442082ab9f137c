/*
 * Runs one song's play screen on a 240x320 canvas. The constructor chooses the lane keys from
 * GameCanvas.level, opens the song's MIDI, reads its note chart from a pack and loads every image.
 * After that, update dispatches on the static screenState each frame. State 1 calls startUltimate
 * and then updateNotes, which places notes by playback time and judges key presses; state 3 runs
 * the pause menu, states 14 to 16 run dialogs, and state 33 shows the forum upload result. paint2
 * draws the stage, HUD and notes, then overlays the fade, menu or dialog for the same state.
 * Score, counts, lifeGauge and screenState are static, so they outlive the instance, and the forum
 * client reports back through a(boolean).
 */
package unnamed;

import QQForum.InfoListener;
import QQForum.QQForumClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.MIDIControl;

public final class RhythmGameScreen implements InfoListener, Layout
{
	/**
	 * Set from GameCanvas.kind in the constructor; it is false only when kind is 3.
	 */
	private static boolean musicEnabled										  = true;
	/**
	 * True while an ultimate is running. In that case updateNotes ignores the keys and lights each
	 * lane only while a note in it is within half the hit window. It is cleared whenever
	 * ultimateCharge is 0 at the start of updateNotes.
	 */
	private static boolean needsReset										  = true;
	/**
	 * Chart mode: 3 or 1 comes from the level, and one less when the song's songFlagsA entry is 0.
	 * Modes 3 and 2 fold chart lanes into the three keyed lanes 0, 2 and 4, while modes 1 and 0
	 * use all five. Modes 3 and 1 also drop every other chart record.
	 */
	private static byte    noteMode								  				  = 3;
	/**
	 * Copied from GameCanvas.songScores for the song at construction and becomes startState, the
	 * scroll-speed multiplier. Every exit path writes startState back here.
	 */
	private static int														 	  savedState	    = 4;
	/**
	 * Key index per lane, 0 to 9, turned into the bit masks 1 << index by initLaneKeys. A value of
	 * -1 matches no case there, so that lane keeps mask 0.
	 */
	private static int[]												laneKeys;
	public static int 											maxCombo;
	public static int 											perfectCount;
	public static int 											goodCount;
	public static int 											missCount;
	public static int	 										score;
	/**
	 * Frames to wait after the music stops before quitRequested is set. The post-decrement
	 * compares the old value, so with 20 the test first passes on the 22nd stopped frame, when the
	 * old value is -1.
	 */
	private int													timeoutCounter;
	/**
	 * Sheet row for each paint of the judgment popup, indexed by judgmentFrame. Eleven entries
	 * means the popup lasts eleven paints: rows 0, 0, then row 1 nine times.
	 */
	private static final int[] 									effectFrames							  = { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private int[]												keyMasks;
    private int[]                                               laneKeyCodes;
	private boolean[]                                           laneActive;
	/**
	 * Whole seconds of playTime, sampled on each beat. Key hints show while it is under 20, and it
	 * is added to totalPlayTime when the screen is left.
	 */
	private int												elapsedSeconds;
	/**
	 * Seven values, each rerolled to 0..99 on every beat and lowered by 4 per update while the
	 * value minus 5 is still positive.
	 */
	private int[]												laneHeat								  = { 10, 10, 10, 10, 10, 10, 10 };
	private int													streak;
	/**
	 * Scroll multiplier: a note moves speedFactor * startState pixels per second of playTime.
	 */
	private int													startState;
	/**
	 * Note hit times in the same milliseconds as playTime; slots never filled by the chart hold
	 * Long.MAX_VALUE.
	 */
	private long[] 												noteTimes;
	/**
	 * Lane index 0..4 for each note, chosen through laneOrder in loadSong.
	 */
	private byte[] 												noteLanes;
	int															tempo;
	/**
	 * Set once a note is judged, whether as a hit or a miss. Judged notes are skipped and let
	 * noteCursor move past them.
	 */
	boolean[]													noteHit;
	int 														noteCount;
	/**
	 * Filled with playback media time divided by 1000, so it holds milliseconds. updateNotes uses
	 * it together with nextSecond to anchor playTime.
	 */
	long 														songSecond;
	long 														songDuration;
	long 														nextSecond;
	/**
	 * Current song position in milliseconds that drives note positions and judging, rebuilt in
	 * updateNotes from wall-clock time.
	 */
	long 														playTime;
	/**
	 * Milliseconds per beat, 60000 / tempo; for example, tempo 120 gives 500.
	 */
	long 														beatInterval;
	long 														scrollDistance;
	/**
	 * Pixels per second per unit of startState. With startState 5, a note 1000 ms away sits 4 * 5
	 * = 20 px above the hit line.
	 */
	static int 													speedFactor									  = 4;
	/**
	 * Judging window in milliseconds: under half of it (150) counts as perfect, under all of it as
	 * good.
	 */
	int 														hitWindow;
	int 														beatIndex;
	/**
	 * Index of the first note not yet passed. Notes from here to noteCursor + visibleNoteCount are
	 * placed each frame, and noteXs, noteYs and noteVisible are indexed relative to it.
	 */
	int 														noteCursor;
	/**
	 * Size of the note window, starting at 32. It shrinks near the end of the chart so the window
	 * never reaches past noteCount.
	 */
	int 														visibleNoteCount;
	int[] 														noteXs;
	int[] 														noteYs;
	boolean[] 													noteVisible;
	/**
	 * Counts paints since the lane's last hit. A hit sets it to -1, and drawNotes shows the lane
	 * flash while the incremented count is below the hit-effect length minus one.
	 */
	int[] 														laneCooldown;
	/**
	 * True only for a press seen this frame. The first note judged as a hit in that lane consumes
	 * it, so one press judges at most one note.
	 */
	boolean[]                                                   laneHeld;
	long 														nowMillis;
	long 														lastFrameMillis;
	/**
	 * Type of the last judgment shown in the popup: 0 perfect, 1 good, 2 miss.
	 */
	byte 												lastJudgment;
	/**
	 * Paint index into effectFrames. It is reset to 0 by each judgment and stays at
	 * effectFrames.length afterwards; starting at Integer.MAX_VALUE keeps the popup hidden until
	 * the first judgment.
	 */
	int 														judgmentFrame;
	private static boolean										resourcesLoaded							  = false;
	public static boolean 										midiAvailable							  = false;
	/**
	 * Y thresholds for the note sheet row: the row is the last band at or above which the note
	 * lies. For example, y 225 falls in band 220, so row 3 is used.
	 */
	private static final int[] 									noteDepthBands							  = { 155, 180, 200, 220, 240 };
	int[]														laneX;
	int[]														laneY;
	/**
	 * Left x of the hit lights for lanes 0 to 2. Lanes 3 and 4 reuse entries 1 and 0, counted from
	 * the right edge.
	 */
	private static final int[] 									hitEffectXs			  		  			  = { 26, 62, 100, 144, 182 };
	private static int											ultimateCharge;
	private static int											ultimateFrame;
	private static int[]  									    ultimateOffsets 	  = { 1, 2, 3, 4, 5, 6 };
	private static int											screenState 							  = 1;
	/**
	 * Screen-shake offsets stepped through by shakeIndex; -1 means no shake. drawBackground,
	 * drawScore and drawUltimateBar each advance the index, so one shake spans about two paints,
	 * with each layer using a different offset.
	 */
	private static final int[][] 								shakeOffsets 			  				= { { 2, -1 }, { 1, 2 }, { -2, 1 }, { -2, 0 } };
	private static int											shakeIndex								  = -1;
	/**
	 * Per lane {x1, y1, x2, y2} passed to MathUtil.slopePercent to spread notes outward as they
	 * fall. Row 2 is zero because the centre lane gets no spread.
	 */
	private static final int[][] 								judgeBounds 			  								  = { { 80, 155, 15, 290 }, { 105, 155, 70, 290 }, { 0, 0, 0, 0 }, { 135, 155, 170, 290 }, { 160, 155, 230, 290 } };
	/**
	 * Seconds of play added up across songs from elapsedSeconds each time the screen is left.
	 */
	private static long											totalPlayTime 							  = 0L;
	boolean														quitRequested;
	String														pointsMessage							  = "您现在的积分为：" + "XXX" + "\n你可以免费上传QQ游戏积分参与排名，与本游戏的其他玩家和QQ好友进行挑战，还有机会赢取游戏奖励，进入游戏论坛查看更多详细PK战况！";
	String														resultCode;
	String														resultMessage							  = "";
	String[]													challengeLines;
	private String												zeroResultText							  = "";
	private String												uploadFailText 			  				= "很遗憾，上传失败";
	private String												uploadWaitText 							  = "请等待，上传中...";
	static String[]												wrappedLines;
	/**
	 * MIDI channels per song, indexed by GameCanvas.startLevel. A miss sets their volume to 0 and
	 * a hit sets it back to 100, so there must be a row for every startLevel.
	 */
	public static final int[][]  								laneEffectIds 		  					  = { { 1, 5 }, { 1 }, { 0 }, { 1, 3, 4 }, { 1, 2, 3 }, { 1, 3 }, { 1, 2 }, { 1 }, { 1, 3, 5 }, { 1, 3 } };
	private Image			 									bgImage1;
	private Image			 									bgImage2;
	private Image      			 								topBarImage;
	private Image[]												hitBgImages;
	/**
	 * Two 8-bit widths in one short: hitBgImages[0] in the low byte, hitBgImages[1] in the high
	 * byte. They are read back with >> (n % 2 << 3) & 0xFF; for example, widths 40 and 52 pack to
	 * 40 | 52 << 8. Each width must fit in 8 bits.
	 */
	private short												hitBgWidths;
	private int													hitBgHeight;
	private Image[]  											nodeImages;
	private int 												nodeWidth;
	private int													nodeFrameHeight;
	/**
	 * Image used for each lane while notes blink during the ultimate: lane n takes lane 4 - n's
	 * image, drawn through drawRegionSafe with transform 2.
	 */
	private static final int[] 									nodeImageOrder 	  = { 4, 3, 2, 1, 0 };
	private boolean												blinkFlag; 
	private SpriteSheet  										hitEffectSprite;
	private static final int[] 									hitEffectXOffsets 	  = { 28, 70 };
	private Image 												perfectImage;
	private Image   											goodImage;
	private Image  												missImage;
	private int 												perfectWidth;
	private int    												perfectHeight;
	private int 												goodWidth;
	private int   												goodHeight;
	private int													missWidth;
	private int														missHeight;
	private Image													energyImage;
	private int 													energyWidth; 
	private int  													energyHeight;
	private int 													energyValue;
	private byte   													phase;
	private boolean												ultimateReady;
	private boolean												ultimatePending;
	private SpriteSheet  										ultimateSprite;
	private String[] 											ultimateSkillPaths;
	private byte   													lampFrame;
	private Image  												logoLampImage;
	private Image  												roofLampImage;
	private int  													roofLampWidth;
	private int    													roofLampHeight;
	private Image  												stageLampImage0;
	private Image  												stageLampImage1;
	private Image  												stageLampImage2;
	private int														stageLamp0Width;
	private int														stageLamp0Height;
	private int  													stageLamp2Width;
	private int   													stageLamp2Height;
	private SpriteSheet   										flameSprite;
	private byte    												flameState;
	private int   													flameBaseY			  				   = 160;
	private int 													flameLeftX 	               	           = 80; 
	private int    													flameSpacing				  		   = 20; 
	private boolean												flameRunning;
	private SpriteSheet 										laserSprite;
	private Image    											numberImage;
	private int   													numberDigitWidth;
	private Image									    		continueHitImage;
	private SpriteSheet  										singerSprite;
	private int  													singerCounter;
	private int												singerNextIndex;
	private int 													singerFrame;
	/**
	 * Sequence of singer animation indices walked one step each time the singer's loop finishes in
	 * phases 0 and 1.
	 */
	private byte[]    								singerFrames					  = { 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 };
	private Image   											lifeImage;
	private Image 												lifeImage2;
	private int											    		lifeWidth;
	private int         											lifeHeight;
	private Image 												lifeIndexImage;
	private int   													lifeIndexWidth;
	private int  													lifeIndexHeight;
	/**
	 * Width in pixels of the visible part of the life bar. It starts at 50, gains 2 per hit while
	 * below lifeWidth and loses 3 per miss, dropping straight to 0 once it is at or below 10.
	 */
	private static int 									lifeGauge 	  		   			       = 50;
	private Image 												scoreNumberImage;
	private int												scoreDigitWidth;
	private int  													scoreDigitHeight;
	private final int 											laneCount	                		   = 7;
	private SpriteSheet  										sideLampSprite;
	private boolean												sideLampActive;
	private boolean     										sideLampCueing;
	private Image      	   										ultimateSkillImage;
	private int   													ultimateSkillWidth;
	private int   													ultimateSkillHeight;
	private Image  												keyNumberImage 		  	   			       ;
	private int 													keyNumberWidth;
	private int    													keyNumberHeight;
	byte[]												    	blinkOffsets;
	private Image   											key8Image;
	private int    													key8HalfWidth;
	private int  													key8Height;
	private boolean												lifeLow;
	private Image  												gameMenuBg1;
	private Image 												gameMenuBg2;
	private int   													gameMenuBgHeight;
	private Image   											gameMenuImage1;
	private Image   											gameMenuImage2;
	private int    													gameMenuItemWidth;
	private int  													gameMenuItemHeight;
	/**
	 * Pause menu size: 6 when the song's bit in BuyMenu.purchaseFlags is set, 4 otherwise.
	 */
	private int 													menuItemCount				   = 6;
	private int 													menuCursor;
	static boolean												endRequested;
	private Image    											menuImage;
	private Image    											gameOverImage;
	private static boolean									fadeOut;
	private static int											fadeAmount;
	private Image										buyImage1;
	private Image 												buyImage2;
	int															buyImageWidth;
	int															buyImageHeight;
	private boolean												finalHitAnim;
	/**
	 * Sequence of lanes for the opening light sweep, 0 to 4 and back. Value 5 draws nothing, which
	 * holds the sweep at the turn for two steps.
	 */
	private static final byte[]									finalHitFrames			  				 = { 0, 1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 0 };
	private int													finalFrame;
	private int													finalTick;
	static boolean												introMode;
	/**
	 * A system-face, bold, small MIDP font used for dialog text.
	 */
	static Font													smallFont 				  	= Font.getFont( 0, 1, 8 );
	boolean            											uploadPending;
	
	public RhythmGameScreen() 
	{
		this.blinkOffsets = new byte[] { 0, 1, 2, 1 };
		this.menuItemCount = 6;
		
		// Shift binds looser than +, so this tests bit 2 + startLevel of purchaseFlags. When that
		// bit is set the menu gains entries 4 and 5, and drawMenu draws the two buy rows.
		if ( ( BuyMenu.purchaseFlags >> 2 + GameCanvas.startLevel & 0x1 ) == 0x1 )
		{
			this.menuItemCount = 6;
		}
		else
		{
			this.menuItemCount = 4;
		}
		
		BuyMenu.spareFlag = false;
		musicEnabled = GameCanvas.kind != 3;
		this.timeoutCounter = 20;
		this.keyMasks           = new int[ 5 ];
		this.laneKeyCodes       = new int[ 5 ];
		this.laneActive         = new boolean[ 5 ];
		this.elapsedSeconds      = 0;
		this.streak     = 0;
		this.laneX   = new int[ 5 ];
		this.laneY   = new int[ 5 ];
		this.laneCooldown     = new int[ 5 ];
		this.laneHeld               = new boolean[ 5 ];
		this.nowMillis      = System.currentTimeMillis();
		this.lastFrameMillis   = System.currentTimeMillis();
		this.lastJudgment          = 0;
		// Integer.MAX_VALUE is past effectFrames, so no judgment popup is drawn until a note is
		// judged.
		this.judgmentFrame           = Integer.MAX_VALUE;
		this.phase                  = 0;
		this.sideLampActive         = false;
		GameCanvas.inputEnabled    = true;
		GameCanvas.screenReady = true;
		GameCanvas.paintEnabled    = true;
		GameCanvas.frameCounter        = 0;
		this.lifeLow                    = false;
		RhythmGameScreen.endRequested   = false;
		screenState                    = 1;
		this.flameState                 = 0;
		// songScores supplies the starting scroll multiplier here, and loadSong also uses it as
		// the tempo.
		savedState = GameCanvas.songScores[ GameCanvas.startLevel ];
		
		// Level 0 gives keys only to lanes 0, 2 and 4; lanes 1 and 3 get -1 and so no mask. Level
		// 1 binds all five lanes.
		if ( GameCanvas.level == 0 )
		{
			noteMode = 3;
			laneKeys = new int[] { 4, -1, 5, -1, 6 };
		}
		else if ( GameCanvas.level == 1 )
		{
			noteMode = 1;
			laneKeys = new int[] { 4, 1, 5, 3, 6 };
		}
		
		// Lowering the mode keeps the lane folding but stops the chart loader from dropping every
		// other record: 3 becomes 2 and 1 becomes 0.
		if ( GameCanvas.songFlagsA[ GameCanvas.startLevel ] == 0 )
		{
			--noteMode;
		}
		
		this.startState = savedState;
		this.nodeImages = new Image[ 6 ];
		ultimateCharge   = 0;
		ultimateFrame    = 0;
		// initLaneKeys reads laneKeys set above, loadSong reads noteMode and startState, and
		// loadImages ends by setting resourcesLoaded, so these calls must run in this order.
		this.initLaneKeys();
		this.loadSong();
		this.loadImages();
		GameCanvas.frameCounter = 0;
		this.energyValue  = 0;
		
		// returnToMenu is set by the menu entries that leave for another scene and come back. In
		// that case score and life are kept, and update goes straight to the pause menu.
		if ( !GameCanvas.returnToMenu )
		{
			score         = 0;
			lifeGauge = 50;
		}
		
		this.ultimateReady        = false;
		maxCombo                = 0;
		this.resetStats();
		GameScreen.statsComputed       = false;
		
		// introMode lets hits charge the energy bar even when bit 0 of purchaseFlags is clear.
		if ( !GameCanvas.sessionStarted )
		{
			introMode = true;
		}
		
		try
		{
			// Only the lookup matters here. If getControl throws or finds no MIDIControl,
			// midiAvailable is false, and hits and misses then mute the whole player instead of
			// setting per-channel volume.
			final MIDIControl control = (MIDIControl)GameCanvas.music.player.getControl( "MIDIControl" );
			midiAvailable = control != null;
		}
		catch ( Exception ex )
		{
			midiAvailable = false;
		}
	}
	
	/**
	 * 渲染一帧画面
	 */
	@Override
	public final void paint2( final Graphics graphics )
	{
		// Draws nothing until loadImages finishes or after release, since both set
		// resourcesLoaded.
		if ( !resourcesLoaded )
		{
			return;
		}
		
		// Layers go back to front: stage, hit lights, HUD, notes, then the energy bar. Any
		// exception in them is printed, and the overlays below still draw.
		GameCanvas.fillScreen( graphics, 0 );
		graphics.setFont( Layout.font );
		
		try
		{
			this.drawBackground( graphics );
			this.drawHitEffects( graphics );
			this.drawScore( graphics );
			this.drawNotes( graphics );
			this.drawUltimateBar( graphics );
		}
		catch ( Exception ex2 )
		{
			ex2.printStackTrace();
		}
		
		// Black bars grow from the top and bottom by fadeAmount. At 160, half of 320, they meet
		// and the game-over image is drawn centred at the top.
		if ( fadeOut )
		{
			graphics.setColor( 0 );
			graphics.fillRect( 0, 0, 240, RhythmGameScreen.fadeAmount );
			graphics.fillRect( 0, 320 - RhythmGameScreen.fadeAmount, 240, RhythmGameScreen.fadeAmount );
			
			if ( RhythmGameScreen.fadeAmount == 160 )
			{
				graphics.drawImage( this.gameOverImage, 120, 20, 17 );
			}
		}
		
		if ( RhythmGameScreen.endRequested )
		{
			this.drawMenu( graphics );
		}
		
		// Dialog states paint a full black screen over the play field, which is still drawn under
		// them; state 33 draws the upload result instead.
		switch ( RhythmGameScreen.screenState )
		{
			case 14:
			{
				graphics.setColor( 0 );
				graphics.fillRect( 0, 0, 240, 320 );
				
				// Uploading needs a positive score, so a zero score gets only a notice and a back
				// key.
				if ( RhythmGameScreen.score > 0 )
				{
					this.drawDialog( graphics, "", "您现在的积分为：" + RhythmGameScreen.score + "分。你可以免费上传QQ游戏积分参与排名(不含通信费)，与本游戏的其他玩家和QQ好友进行挑战，还有机会赢取游戏奖励，进入游戏论坛查看更多详细PK战况！是否上传？", "免费上传", "取消" );
					break;
				}
				
				this.drawDialog( graphics, "", "您现在的积分为：" + RhythmGameScreen.score + "分。当积分大于0时才可以上传积分参与排名，与本游戏的其他玩家和QQ好友进行挑战，还有机会赢取游戏奖励，进入游戏论坛查看更多详细PK战况！", "", "返回" );
				break;
			}
			
			case 15:
			{
				graphics.setColor( 0 );
				graphics.fillRect( 0, 0, 240, 320 );
				this.drawDialog( graphics, "", "您确认要返回选歌？", "确定", "取消" );
				break;
			}
			
			case 16:
			{
				graphics.setColor( 0 );
				graphics.fillRect( 0, 0, 240, 320 );
				this.drawDialog( graphics, "", "您的试玩到此结束，如想继续游戏，需购买全部歌曲。\n点击任意键返回选歌界面。", "", "" );
				break;
			}
			
			case 33:
			{
				this.drawChallenge( graphics );
			}
		}
	}
	
	/**
	 * 绘制HUD分数和生命条
	 */
	private void drawScore( final Graphics graphics )
	{
		// Reads and advances the shared shake index, so the HUD shakes with the other layers.
		int shakeX = 0;
		int shakeY = 0;
		
		if ( RhythmGameScreen.shakeIndex != -1 )
		{
			shakeX = RhythmGameScreen.shakeOffsets[ RhythmGameScreen.shakeIndex ][ 0 ];
			shakeY = RhythmGameScreen.shakeOffsets[ RhythmGameScreen.shakeIndex ][ 1 ];
			++RhythmGameScreen.shakeIndex;
			
			if ( RhythmGameScreen.shakeIndex > RhythmGameScreen.shakeOffsets.length - 1 )
			{
				RhythmGameScreen.shakeIndex = -1;
			}
		}
		
		graphics.drawImage( topBarImage, shakeX, shakeY, 0 );
		// Clipping the life image to lifeGauge pixels shows the bar's fill; the clip is reset to
		// the full screen straight after.
		graphics.setClip( 17 + shakeX, 10 + shakeY, RhythmGameScreen.lifeGauge, lifeHeight );
		graphics.drawImage( lifeImage, 17 + shakeX, 10 + shakeY, 0 );
		graphics.setClip( 0, 0, 240, 320 );
		
		// When life is low, the second life image blinks on even frames over the bar, with no
		// clip.
		if ( this.lifeLow && GameCanvas.frameCounter % 2 == 0 )
		{
			graphics.drawImage( lifeImage2, 17 + shakeX, 10 + shakeY, 0 );
		}
		
		// The marker sheet holds two frames side by side, each lifeIndexWidth / 2 wide, switching
		// every two frames. The x offset of a quarter width centres a frame on the end of the bar.
		GraphicsUtil.drawTile( graphics, lifeIndexImage, 17 + shakeX + RhythmGameScreen.lifeGauge - ( lifeIndexWidth >> 2 ), -2 + shakeY, GameCanvas.frameCounter % 4 >> 1, lifeIndexWidth >> 1, lifeIndexHeight );
		
		// Draws seven digits from right to left, starting 10 px in from the right edge, so leading
		// zeros are shown and digits above seven are not.
		for ( int i = 0; i < 7; ++i )
		{
			int placeValue = 10;
			
			for ( int j = 0; j < i; ++j )
			{
				placeValue*= 10;
			}
			
			// placeValue is 10^(i+1), so score * 10 / placeValue % 10 is digit i. For example, with score 1234 and
			// i = 0: 12340 / 10 % 10 = 4; with i = 3: 12340 / 10000 % 10 = 1.
			GraphicsUtil.drawDigits( graphics, scoreNumberImage, new StringBuffer().append( RhythmGameScreen.score * 10 / placeValue % 10 ).append( "" ).toString(), 240 - this.scoreDigitWidth * ( i + 1 ) - 10 + shakeX, 5 + shakeY, scoreDigitWidth, scoreDigitHeight );
		}
	}
	
	/**
	 * 绘制舞台背景和灯光效果
	 */
	private void drawBackground( final Graphics graphics )
	{
		// Reads and advances the shared shake index before drawing, so the stage takes one step of
		// the shake.
		int shakeX = 0;
		int shakeY = 0;
		
		if ( RhythmGameScreen.shakeIndex != -1 )
		{
			shakeX = RhythmGameScreen.shakeOffsets[ RhythmGameScreen.shakeIndex ][ 0 ];
			shakeY = RhythmGameScreen.shakeOffsets[ RhythmGameScreen.shakeIndex ][ 1 ];
			++RhythmGameScreen.shakeIndex;
			
			if ( RhythmGameScreen.shakeIndex > RhythmGameScreen.shakeOffsets.length - 1 )
			{
				RhythmGameScreen.shakeIndex = -1;
			}
		}
		
		graphics.drawImage( bgImage1, shakeX, shakeY, 0 );
		graphics.drawImage( bgImage2, shakeX, 160 + shakeY, 0 );
		
		// lampFrame cycles 0..3 in updateNotes, and each value draws a different set of roof and
		// stage lamps. Right-hand copies drawn with drawRegionSafe are placed at 240 minus the
		// image width so they end at the right edge.
		switch ( this.lampFrame )
		{
			case 0:
			{
				graphics.drawImage( this.roofLampImage, shakeX, 25 + shakeY, 0 );
				graphics.drawImage( this.stageLampImage0, 41 + shakeX, 84 + shakeY, 0 );
				graphics.drawImage( this.stageLampImage2, shakeX, 117 + shakeY, 0 );
				GraphicsUtil.drawRegionSafe( graphics, this.stageLampImage2, 0, 0, this.stageLamp2Width, this.stageLamp2Height, 2, 240 - this.stageLamp2Width + shakeX, 117 + shakeY );
				break;
			}
			
			case 1:
			{
				graphics.drawImage( this.roofLampImage, shakeX, 25 + shakeY, 0 );
				graphics.drawImage( logoLampImage, 120 + shakeX, 25 + shakeY, 17 );
				graphics.drawImage( this.stageLampImage1, 68 + shakeX, 84 + shakeY, 0 );
				break;
			}
			
			case 2:
			{
				GraphicsUtil.drawRegionSafe( graphics, this.roofLampImage, 0, 0, this.roofLampWidth, this.roofLampHeight, 2, 240 - this.roofLampWidth + shakeX, 25 + shakeY );
				GraphicsUtil.drawRegionSafe( graphics, this.stageLampImage1, 0, 0, this.stageLamp0Width, this.stageLamp0Height, 2, 172 - this.stageLamp0Width + shakeX, 84 + shakeY );
				graphics.drawImage( this.stageLampImage2, shakeX, 117 + shakeY, 0 );
				GraphicsUtil.drawRegionSafe( graphics, this.stageLampImage2, 0, 0, this.stageLamp2Width, this.stageLamp2Height, 2, 240 - this.stageLamp2Width + shakeX, 117 + shakeY );
				
				if ( this.ultimateReady && this.phase == 2 )
				{
					graphics.drawImage( this.stageLampImage2, shakeX, 117 + shakeY, 0 );
					GraphicsUtil.drawRegionSafe( graphics, this.stageLampImage2, 0, 0, this.stageLamp2Width, this.stageLamp2Height, 2, 240 - this.stageLamp2Width + shakeX, 117 + shakeY );
					break;
				}
				
				break;
			}
			
			case 3:
			{
				graphics.drawImage( logoLampImage, 120 + shakeX, 25 + shakeY, 17 );
				GraphicsUtil.drawRegionSafe( graphics, this.roofLampImage, 0, 0, this.roofLampWidth, this.roofLampHeight, 2, 240 - this.roofLampWidth + shakeX, 25 + shakeY );
				GraphicsUtil.drawRegionSafe( graphics, this.stageLampImage0, 0, 0, this.stageLamp0Width, this.stageLamp0Height, 2, 199 - this.stageLamp0Width + shakeX, 84 + shakeY );
				break;
			}
		}
		
		// Laser and singer are drawn over the lamps, and the clip is reset after each because
		// sprite painting may change it.
		this.laserSprite.paint( graphics, 112 + shakeX, 165 + shakeY );
		graphics.setClip( 0, 0, 240, 320 );
		this.singerSprite.paint( graphics, 115 + shakeX, 140 + shakeY );
		graphics.setClip( 0, 0, 240, 320 );
		
		// During the ultimate, flameState picks the inner pair, the outer pair, or both.
		if ( this.phase == 2 )
		{
			switch ( this.flameState )
			{
				case 0:
				{
					this.drawFlamesRight( graphics, shakeX, shakeY );
					break;
				}
				
				case 1:
				{
					this.drawFlamesLeft( graphics, shakeX, shakeY );
					break;
				}
				
				case 2:
				{
					this.drawFlamesRight( graphics, shakeX, shakeY );
					this.drawFlamesLeft( graphics, shakeX, shakeY );
					break;
				}
			}
		}
		
		// After the side-lamp cue, the inner flames play and then the outer ones, until
		// updateNotes clears flameRunning.
		if ( this.flameRunning )
		{
			switch ( this.flameState )
			{
				case 0:
				{
					this.drawFlamesRight( graphics, shakeX, shakeY );
					break;
				}
				
				case 1:
				{
					this.drawFlamesLeft( graphics, shakeX, shakeY );
					break;
				}
			}
		}
		
		// The side lamp is drawn without shake while either the ultimate lamp sequence or the
		// opening cue is running.
		if ( this.sideLampActive || this.sideLampCueing )
		{
			this.sideLampSprite.paint( graphics, 116, 310 );
		}
		
		graphics.setClip( 0, 0, 240, 320 );
	}
	
	/**
	 * 绘制靠外两侧的火焰效果
	 */
	private void drawFlamesLeft( final Graphics graphics, final int shakeX, final int shakeY )
	{
		// Outer flames sit flameSpacing from each edge, at x 20 and 210, 35 px above flameBaseY;
		// the right one is shifted 10 px left, presumably by the flame's width.
		this.flameSprite.paint( graphics, this.flameSpacing + shakeX, this.flameBaseY - 35 + shakeY );
		this.flameSprite.paint( graphics, 240 - this.flameSpacing - 10 + shakeX, this.flameBaseY - 35 + shakeY );
	}
	
	/**
	 * 绘制靠内两侧的火焰效果
	 */
	private void drawFlamesRight( final Graphics graphics, final int shakeX, final int shakeY )
	{
		// Inner flames sit at x 80 and 150, 5 px above flameBaseY.
		this.flameSprite.paint( graphics, this.flameLeftX + shakeX, this.flameBaseY - 5 + shakeY );
		this.flameSprite.paint( graphics, 240 - this.flameLeftX - 10 + shakeX, this.flameBaseY - 5 + shakeY );
	}
	
	/**
	 * 绘制命中效果背景
	 */
	private void drawHitEffects( final Graphics graphics )
	{
		// Lights each lane that is held or auto-played. Anchor 36 is BOTTOM | LEFT, so the image's
		// bottom sits on y 260.
		for ( int i = 0; i < 5; ++i )
		{
			if ( this.laneActive[ i ] )
			{
				// Lanes 0 to 2 have their own images. Lanes 3 and 4 reuse images 1 and 0 through i
				// % 2, each placed its width plus hitEffectXs in from the right edge.
				if ( i <= 2 )
				{
					graphics.drawImage( hitBgImages[ i ], hitEffectXs[ i ], 260, 36 );
				}
				else
				{
					// Worked example for lane 4 with image 0 of width 40: the width is hitBgWidths
					// & 0xFF = 40 and x = 240 - 26 - 40 + 2 = 176.
					GraphicsUtil.drawRegionSafe( graphics, hitBgImages[ i % 2 ], 0, 0, this.hitBgWidths >> ( i % 2 << 3 ) & 0xFF, this.hitBgHeight, 2, 240 - RhythmGameScreen.hitEffectXs[ i % 2 ] - ( this.hitBgWidths >> ( i % 2 << 3 ) & 0xFF ) + 2, 260 - this.hitBgHeight );
				}
				
				graphics.setClip( 0, 0, 240, 320 );
			}
		}
		
		// The opening sweep lights one lane per step, using the same image rules as the lane loop,
		// with finalHitFrames supplying the lane.
		if ( this.finalHitAnim )
		{
			// Step value 5 draws nothing; updateNotes ends the sweep on its own timing.
			if ( RhythmGameScreen.finalHitFrames[ this.finalFrame ] == 5 )
			{
				return;
			}
			
			if ( RhythmGameScreen.finalHitFrames[ this.finalFrame ] <= 2 )
			{
				graphics.drawImage( this.hitBgImages[ RhythmGameScreen.finalHitFrames[ this.finalFrame ] ], hitEffectXs[ RhythmGameScreen.finalHitFrames[ this.finalFrame ] ], 260, 36 );
			}
			else
			{
				GraphicsUtil.drawRegionSafe( graphics, this.hitBgImages[ RhythmGameScreen.finalHitFrames[ this.finalFrame ] % 2 ], 0, 0, this.hitBgWidths >> ( RhythmGameScreen.finalHitFrames[ this.finalFrame ] % 2 << 3 ) & 0xFF, this.hitBgHeight, 2, 240 - RhythmGameScreen.hitEffectXs[ RhythmGameScreen.finalHitFrames[ this.finalFrame ] % 2 ] - ( this.hitBgWidths >> ( RhythmGameScreen.finalHitFrames[ this.finalFrame ] % 2 << 3 ) & 0xFF ), 260 - this.hitBgHeight );
			}
			
			graphics.setClip( 0, 0, 240, 320 );
		}
	}
	
	/**
	 * 初始化键位映射
	 */
	private void initLaneKeys()
	{
		// Maps key index n to the bit mask 1 << n for GameCanvas.isPressed. For example, level 1
		// keys 4, 1, 5, 3, 6 become masks 16, 2, 32, 8, 64.
		for ( int i = 0; i < 5; ++i )
		{
			switch ( RhythmGameScreen.laneKeys[ i ] )
			{
				case 0:
				{
					this.keyMasks[ i ] = 1;
					break;
				}
				case 1:
				{
					this.keyMasks[ i ] = 2;
					break;
				}
				case 2:
				{
					this.keyMasks[ i ] = 4;
					break;
				}
				case 3:
				{
					this.keyMasks[ i ] = 8;
					break;
				}
				case 4:
				{
					this.keyMasks[ i ] = 16;
					break;
				}
				case 5:
				{
					this.keyMasks[ i ] = 32;
					break;
				}
				case 6:
				{
					this.keyMasks[ i ] = 64;
					break;
				}
				case 7:
				{
					this.keyMasks[ i ] = 128;
					break;
				}
				case 8:
				{
					this.keyMasks[ i ] = 256;
					break;
				}
				case 9:
				{
					this.keyMasks[ i ] = 512;
					break;
				}
			}
			
			// Raw key index kept next to its mask, -1 included.
			this.laneKeyCodes[ i ] = laneKeys[ i ];
		}
	}
	
	/**
	 * 开始播放MIDI并设置音量
	 */
	private void restartMidi()
	{
		// Called once, on the update where frameCounter reads 1; the constructor resets
		// frameCounter to 0.
		GameCanvas.music.play();
		GameCanvas.music.setVolume(GameCanvas.volume);
		// Restarting both clocks makes the first playTime delta count from the start of playback,
		// not from loading.
		this.nowMillis = System.currentTimeMillis();
		this.lastFrameMillis = System.currentTimeMillis();
	}
	
	/**
	 * 加载歌曲数据
	 */
	private void loadSong()
	{
		// Clears streak and counts before the new chart is read.
		this.streak = 0;
		RhythmGameScreen.perfectCount = 0;
		RhythmGameScreen.goodCount = 0;
		RhythmGameScreen.missCount = 0;
		
		// Only one player exists at a time: the previous one is deallocated and closed before the
		// song's MIDI is opened.
		if ( GameCanvas.music != null )
		{
			GameCanvas.music.deallocate();
			GameCanvas.music.close();
			GameCanvas.music = null;
		}
		
		// The MIDI path is midDir plus the song id plus ".mid"; the player is stopped at once and
		// started later by restartMidi.
		GameCanvas.music = new MidiPlayer( new StringBuffer().append( GameCanvas.midDir ).append( GameCanvas.songIds[ GameCanvas.startLevel ] ).append( ".mid" ).toString(), "audio/midi", 1, 0 );
		GameCanvas.music.stop();
		// The chart is the entry "/" + song id + ".vos" in vos.pak. It is an 8-byte header, 30
		// more header bytes, then 6-byte records.
		final byte[] vosData = readVosData( new StringBuffer().append( "/" ).append( GameCanvas.songIds[ GameCanvas.startLevel ] ).append( ".vos" ).toString() );
		int offset = 0;
		++offset;
		++offset;
		++offset;
		++offset;
		// The first four bytes are read big-endian here, but tempo is then set from the song's
		// songScores entry, which is what beatInterval uses.
		this.tempo = ( vosData[ offset - 1 ] << 0 & 0xFF | vosData[ offset - 2 ] << 8 & 0xFF00 | vosData[ offset - 3 ] << 16 & 0xFF0000 | vosData[ offset - 4 ] << 24 & 0xFFFFFF00 );
		this.tempo = GameCanvas.songScores[ GameCanvas.startLevel ];
		++offset;
		++offset;
		++offset;
		++offset;
		// 音符数量按小端序存放
		this.noteCount = ( vosData[ offset - 4 ] << 0 & 0xFF | vosData[ offset - 3 ] << 8 & 0xFF00 | vosData[ offset - 2 ] << 16 & 0xFF0000 | vosData[ offset - 1 ] << 24 & 0xFFFFFF00 );
		this.noteCount -= 5;
		this.noteTimes = new long[ this.noteCount ];
		this.noteLanes = new byte[ this.noteCount ];
		// Chart lane values are taken modulo 3 or 5 and mapped through this table. Modulo 3 lands
		// only on the keyed lanes 0, 2 and 4; modulo 5 gives 0, 2, 4, 1, 3.
		final int[] laneOrder = { 0, 2, 4, 1, 3 };
		
		// Record dropping leaves the tail of noteTimes unwritten in modes 3 and 1. Filling it with
		// Long.MAX_VALUE keeps those slots outside every hit and miss test.
		if ( noteMode == 3 || noteMode == 1 )
		{
			for ( int k = 0; k < this.noteCount; ++k )
			{
				this.noteTimes[ k ] = Long.MAX_VALUE;
			}
		}
		
		// Skips the rest of the header, so records start at byte 38 of the entry.
		offset += 30;
		int recordIndex = 0;
		int slot = 0;
		
		// 简单模式下奇数位置的音符会被下一个音符覆盖
		while ( recordIndex < this.noteCount )
		{
			// Each record is a 4-byte little-endian time, one lane byte and one skipped byte. In
			// modes 3 and 1, records 0 to 4 land in slots 0, 1, 1, 2, 2, so the kept slots hold
			// records 0, 2 and 4.
			this.noteTimes[ slot ] = vosData[ offset++ ] << 0 & 0xFF | vosData[ offset++ ] << 8 & 0xFF00 | vosData[ offset++ ] << 16 & 0xFF0000 | vosData[ offset++ ] << 24 & 0xFF000000;
			// Modes 3 and 2 fold lanes modulo 3, modes 1 and 0 modulo 5.
			this.noteLanes[ slot ] = (byte)laneOrder[ vosData[ offset++ ] % ( ( noteMode != 3 && noteMode != 2 ) ? 5 : 3 ) ];
			++offset;
			
			if ( ( noteMode == 3 || noteMode == 1 ) && recordIndex % 2 == 1 )
			{
				// Stepping slot back on odd records makes the next record overwrite this slot, so in
				// modes 3 and 1 only the second record of each pair survives.
				--slot;
			}
			
			++recordIndex;
			++slot;
		}
		
		// Scroll speed in pixels per second; updateNotes recomputes the same product per note.
		final int scrollSpeed = RhythmGameScreen.speedFactor * this.startState;
		this.beatIndex = 0;
		// Player media time is in microseconds, so dividing by 1000 gives the millisecond scale of
		// noteTimes.
		this.songDuration = GameCanvas.music.player.getDuration();
		this.songSecond = GameCanvas.music.player.getMediaTime() / 1000L;
		// Starting nextSecond one past songSecond forces the first playing frame of updateNotes to
		// anchor its clock.
		this.nextSecond = this.songSecond + 1L;
		// tempo must be nonzero here or the division throws.
		this.beatInterval = 60000 / this.tempo;
		this.scrollDistance = scrollSpeed;
		this.hitWindow = 300;
		this.noteHit = new boolean[ this.noteCount ];
		
		for ( int l = 0; l < this.noteCount; ++l )
		{
			this.noteHit[ l ] = false;
		}
		
		this.noteCursor = 0;
		// Only 32 notes ahead of the cursor are placed and judged per frame.
		this.visibleNoteCount = 32;
		this.noteXs = new int[ this.visibleNoteCount ];
		this.noteYs = new int[ this.visibleNoteCount ];
		this.noteVisible = new boolean[ this.visibleNoteCount ];
		// Lane centres are 17 px apart around x 120, and drawNotes picks the lane back from these
		// exact values.
		this.laneX[ 0 ] = 86;
		this.laneX[ 1 ] = 103;
		this.laneX[ 2 ] = 120;
		this.laneX[ 3 ] = 137;
		this.laneX[ 4 ] = 154;
		
		// Every lane's hit line is y 260. A cooldown of 10 keeps the hit flash from showing at
		// start unless the hit-effect animation is longer than 11 frames.
		for ( int n8 = 0; n8 < 5; ++n8 )
		{
			this.laneY[ n8 ] = 260;
			this.laneCooldown[ n8 ] = 10;
		}
	}
	
	/**
	 * 从 vos.pak 读取带4字节长度前缀的数据
	 */
	private static byte[] readVosData( final String entryName )
	{
		// Returns null when opening the entry throws an IOException. A later read failure is
		// swallowed and returns the array allocated last.
		byte[] data = null;
		// The pack is opened per call, and the entry name selects the song inside it.
		final ResourcePack resourcePack = new ResourcePack( "/pak_240/vos.pak" );
		
		try
		{
			final InputStream stream = resourcePack.openStream( entryName );
			final DataInputStream dataInputStream = new DataInputStream( stream );
			data = new byte[ 4 ];
			dataInputStream.readFully( data );
			// Payload length comes from the little-endian 4-byte prefix; for example, bytes 10 01
			// 00 00 give 272.
			data = new byte[ data[ 0 ] << 0 & 0xFF | data[ 1 ] << 8 & 0xFF00 | data[ 2 ] << 16 & 0xFF0000 | data[ 3 ] << 24 & 0xFFFFFF00 ];
			dataInputStream.readFully( data );
			dataInputStream.close();
		}
		catch ( IOException ex )
		{
		}
		
		return data;
	}
	
	/**
	 * 更新音符移动和游戏逻辑
	 */
	private void updateNotes()
	{
		// Charge 0 means no ultimate is running, or the last one has used its hits. Auto-play
		// ends, and a running phase 2 drops back to phase 0, with flames set to state 2 and the
		// laser slowed back to 4 ticks.
		if ( RhythmGameScreen.ultimateCharge == 0 )
		{
			RhythmGameScreen.needsReset = false;
			
			if ( this.ultimateReady && this.phase == 2 )
			{
				this.phase = 0;
				this.flameState = 2;
				this.flameSprite.frameIndex = 0;
				this.ultimateReady = false;
				this.laserSprite.frameIndex = 0;
				this.laserSprite.ticksPerFrame = 4;
			}
		}
		
		// laneHeld is rebuilt every frame, so a press counts only on the frame it is seen.
		// laneActive follows press and release to light the lane.
		for ( int i = 0; i < 5; ++i )
		{
			this.laneHeld[ i ] = false;
			
			// During the ultimate, player keys are ignored and all lanes go dark; the note loop
			// below relights them.
			if ( RhythmGameScreen.needsReset )
			{
				this.laneActive[ i ] = false;
			}
			else
			{
				if ( GameCanvas.isPressed( this.keyMasks[ i ] ) )
				{
					this.laneHeld[ i ] = true;
					this.laneActive[ i ] = true;
				}
				
				if ( GameCanvas.isReleased( this.keyMasks[ i ] ) )
				{
					this.laneActive[ i ] = false;
				}
			}
		}
		
		// Wall-clock time is read once per frame and used for the playTime interpolation.
		this.nowMillis = System.currentTimeMillis();
		
		if ( GameCanvas.music.isPlaying() )
		{
			// While songSecond equals nextSecond, playTime is nextSecond plus the wall-clock
			// milliseconds since lastFrameMillis. Otherwise, as on the first call after loadSong,
			// both are re-anchored to songSecond and to now.
			if ( this.songSecond == this.nextSecond )
			{
				if ( this.nowMillis == this.lastFrameMillis )
				{
					// If no millisecond has passed since the anchor, one frame interval is added
					// so playTime still moves.
					this.playTime = this.nextSecond + XMIDlet.frameInterval;
				}
				else
				{
					this.playTime = this.nextSecond + this.nowMillis - this.lastFrameMillis;
				}
			}
			else
			{
				this.playTime = this.songSecond;
				this.nextSecond = this.songSecond;
				this.lastFrameMillis = this.nowMillis;
			}
			
			// At most one beat is counted per frame. For example, with beatInterval 500 and
			// beatIndex 2, a playTime of 1250 passes 1000 and beatIndex becomes 3.
			if ( this.playTime > this.beatIndex * this.beatInterval )
			{
				++this.beatIndex;
				this.elapsedSeconds = (int)( this.playTime / 1000L );
				
				for ( int j = this.laneHeat.length - 1; j >= 0; --j )
				{
					// Each beat rerolls every heat value to 0..99.
					this.laneHeat[ j ] = Math.abs( GameCanvas.random.nextInt() % 100 );
				}
			}
		}
		
		// Heat decays by 4 per frame until the value minus 5 is no longer positive.
		for ( int k = this.laneHeat.length - 1; k >= 0; --k )
		{
			if ( this.laneHeat[ k ] - 5 > 0 )
			{
				this.laneHeat[ k ] -= 4;
			}
		}
		
		int judgedCount = 0;
		
		// Visits the note window in order and stops early at the end of the chart.
		for ( int l = this.noteCursor; l < this.noteCursor + this.visibleNoteCount && l != this.noteCount; ++l )
		{
			if ( RhythmGameScreen.needsReset )
			{
				// Auto-play marks a note's lane pressed only while the note is within half the hit
				// window. A later note in the same lane, seen later in the loop, overrides the
				// earlier setting.
				if ( Math.abs( this.playTime - this.noteTimes[ l ] ) < this.hitWindow >> 1 )
				{
					this.laneHeld[ this.noteLanes[ l ] ] = true;
					this.laneActive[ this.noteLanes[ l ] ] = true;
				}
				else
				{
					this.laneHeld[ this.noteLanes[ l ] ] = false;
					this.laneActive[ this.noteLanes[ l ] ] = false;
				}
			}
			
			if ( !this.noteHit[ l ] )
			{
				// Positions are stored relative to noteCursor, matching the window arrays.
				this.noteXs[ l - this.noteCursor ] = this.laneX[ this.noteLanes[ l ] ];
				// y falls to the hit line as the note's time nears. For example, startState 5, a
				// note at 3000 and playTime 2000 give 260 - 1000 * 4 * 5 / 1000 = 240.
				this.noteYs[ l - this.noteCursor ] = this.laneY[ this.noteLanes[ l ] ] - (int)( ( this.noteTimes[ l ] - this.playTime ) * RhythmGameScreen.speedFactor * this.startState / 1000L );
				
				// Only notes on screen are drawn; drawNotes also hides those above 155 or below
				// 270.
				if ( this.noteYs[ l - this.noteCursor ] >= 0 && this.noteYs[ l - this.noteCursor ] <= 320 )
				{
					this.noteVisible[ l - this.noteCursor ] = true;
				}
				else
				{
					this.noteVisible[ l - this.noteCursor ] = false;
				}
				
				// A hit needs a press in the note's lane this frame and a distance under
				// hitWindow. Clearing laneHeld stops the same press from also judging a later
				// note.
				if ( Math.abs( this.playTime - this.noteTimes[ l ] ) < this.hitWindow && this.laneHeld[ this.noteLanes[ l ] ] )
				{
					this.laneHeld[ this.noteLanes[ l ] ] = false;
					this.noteHit[ l ] = true;
					// A cooldown of -1 restarts this lane's hit flash in drawNotes.
					this.laneCooldown[ this.noteLanes[ l ] ] = -1;
					++judgedCount;
					this.judgmentFrame = 0;
					
					if ( this.playTime - this.noteTimes[ l ] < 500L )
					{
						if ( midiAvailable )
						{
							for ( int n2 = 0; n2 < RhythmGameScreen.laneEffectIds[ GameCanvas.startLevel ].length; ++n2 )
							{
								this.setMidiVolume( RhythmGameScreen.laneEffectIds[ GameCanvas.startLevel ][ n2 ], 0 );
							}
						}
						else
						{
							GameCanvas.music.setMuted(true);
						}
					}
					
					// Life grows by 2 while below lifeWidth, so it can pass lifeWidth by at most
					// 1.
					if ( RhythmGameScreen.lifeGauge < this.lifeWidth )
					{
						RhythmGameScreen.lifeGauge += 2;
					}
					
					// Restarts the hit-effect sprite used by every lane flash.
					this.hitEffectSprite.frameIndex = 0;
					
					// Energy is compared before it is raised, so the hit after the bar fills sets
					// ultimateReady and ultimatePending. Energy rises only when bit 0 of
					// purchaseFlags is set or introMode is on.
					if ( !this.ultimateReady )
					{
						// energyHeight is the energy image's pixel height, so one hit fills one
						// pixel row of the bar.
						if ( this.energyValue >= this.energyHeight )
						{
							this.ultimateReady = true;
							this.ultimatePending = true;
							this.energyValue = this.energyHeight;
						}
						else if ( ( BuyMenu.purchaseFlags >> 0 & 0x1 ) == 0x1 || RhythmGameScreen.introMode )
						{
							++this.energyValue;
						}
					}
					
					// Perfect within 150 ms scores 50 + 2 * streak, and good scores 10 + 2 *
					// streak. For example, at streak 10 these are 70 and 30. Points are added only
					// while the guard stays under 99999999.
					if ( Math.abs( this.playTime - this.noteTimes[ l ] ) < this.hitWindow >> 1 )
					{
						this.lastJudgment = 0;
						
						if ( RhythmGameScreen.score + 20 * this.streak < 99999999 )
						{
							RhythmGameScreen.score += 50 + this.streak * 2;
						}
						
						++RhythmGameScreen.perfectCount;
						
						// Only perfect hits use up the ultimate, one charge each, and each
						// restarts the bounce of the charge digits.
						if ( RhythmGameScreen.ultimateCharge != 0 )
						{
							--RhythmGameScreen.ultimateCharge;
							RhythmGameScreen.ultimateFrame = 0;
						}
					}
					else
					{
						this.lastJudgment = 1;
						
						if ( RhythmGameScreen.score + 10 * this.streak < 99999999 )
						{
							RhythmGameScreen.score += 10 + this.streak * 2;
						}
						
						++RhythmGameScreen.goodCount;
					}
					
					++this.streak;
					
					// A hit restores the song's channels to volume 100, or unmutes the whole
					// player when no MIDIControl was found.
					if ( midiAvailable )
					{
						for ( int n3 = 0; n3 < RhythmGameScreen.laneEffectIds[ GameCanvas.startLevel ].length; ++n3 )
						{
							this.setMidiVolume( RhythmGameScreen.laneEffectIds[ GameCanvas.startLevel ][ n3 ], 100 );
						}
					}
					else
					{
						GameCanvas.music.setMuted(false);
					}
				}
				
				// A miss is a note more than hitWindow late, or a press in its lane while the note
				// is 300 to 650 ms away. For example, a press 400 ms early misses the note.
				if ( this.playTime - this.noteTimes[ l ] > this.hitWindow || ( this.noteTimes[ l ] - this.playTime > this.hitWindow && this.laneHeld[ this.noteLanes[ l ] ] && this.noteTimes[ l ] - this.playTime < this.hitWindow + 350 ) )
				{
					this.noteHit[ l ] = true;
					this.noteVisible[ l - this.noteCursor ] = false;
					++judgedCount;
					
					// Unless the bar is full, a miss lowers energy by 2; a value at or below 0 is
					// set to 0 instead.
					if ( !this.ultimateReady )
					{
						if ( this.energyValue <= 0 )
						{
							this.energyValue = 0;
						}
						else
						{
							this.energyValue -= 2;
						}
					}
					
					this.judgmentFrame = 0;
					this.lastJudgment = 2;
					this.streak = 0;
					
					// The screen shakes only when the miss came from a press, not when a note
					// passed by.
					if ( this.laneHeld[ this.noteLanes[ l ] ] )
					{
						RhythmGameScreen.shakeIndex = 0;
					}
					
					// Above 10, life loses 3; at 10 or below it drops to 0. For example, 12
					// becomes 9 and 10 becomes 0.
					if ( RhythmGameScreen.lifeGauge > 0 )
					{
						RhythmGameScreen.lifeGauge = ( ( RhythmGameScreen.lifeGauge - 10 > 0 ) ? ( RhythmGameScreen.lifeGauge - 3 ) : 0 );
					}
					
					// Misses silence the song's channels, or mute the whole player, until the next
					// hit.
					++RhythmGameScreen.missCount;
					
					if ( midiAvailable )
					{
						for ( int n4 = 0; n4 < RhythmGameScreen.laneEffectIds[ GameCanvas.startLevel ].length; ++n4 )
						{
							this.setMidiVolume( RhythmGameScreen.laneEffectIds[ GameCanvas.startLevel ][ n4 ], 0 );
						}
					}
					else
					{
						GameCanvas.music.setMuted(true);
					}
					
					// After a miss, the streak restarts from the run of already-judged notes just
					// after noteCursor.
					for ( int n5 = this.noteCursor + 1; n5 < this.noteCursor + this.visibleNoteCount && n5 < this.noteCount && this.noteHit[ n5 ]; ++n5 )
					{
						++this.streak;
					}
				}
			}
			else
			{
				this.noteVisible[ l - this.noteCursor ] = false;
			}
		}
		
		// The cursor moves past leading judged notes while a full window still fits. For example,
		// with noteCount 100 and a window of 32, cursor 70 goes to the other branch, which shrinks
		// the window so its end stays at noteCount.
		if ( this.noteCursor + judgedCount <= this.noteCount - this.visibleNoteCount )
		{
			for ( int n6 = this.noteCursor; n6 < this.noteCursor + this.visibleNoteCount && this.noteHit[ n6 ]; ++n6 )
			{
				++this.noteCursor;
			}
		}
		else
		{
			int skipped = 0;
			
			for ( int n8 = this.noteCursor; n8 < this.noteCursor + this.visibleNoteCount && n8 < this.noteCount && this.noteHit[ n8 ]; ++n8 )
			{
				++skipped;
				++this.noteCursor;
			}
			
			this.visibleNoteCount -= skipped;
		}
		
		if ( RhythmGameScreen.maxCombo < this.streak )
		{
			RhythmGameScreen.maxCombo = this.streak;
		}
		
		// Life is low at a third of lifeWidth or less, which makes drawScore blink the overlay.
		if ( RhythmGameScreen.lifeGauge <= this.lifeWidth / 3 )
		{
			this.lifeLow = true;
		}
		else
		{
			this.lifeLow = false;
		}
		
		if ( this.hitEffectSprite != null )
		{
			this.hitEffectSprite.update();
		}
		
		if ( this.singerSprite != null )
		{
			this.singerSprite.update();
		}
		
		if ( this.laserSprite != null )
		{
			this.laserSprite.update();
		}
		
		// In phases 0 and 1, a full bar flips the phase every frame. drawUltimateBar draws the bar
		// only in phase 0, so it blinks until the ultimate starts.
		switch ( this.phase )
		{
			case 0:
			case 1:
			{
				if ( this.ultimateReady )
				{
					this.phase = (byte)( ( this.phase == 0 ) ? 1 : 0 );
				}
				
				// The test runs once per singer loop, because the loop is reset below. The
				// post-increment passes first on the fifth loop, and resetting the counter to 4
				// makes it pass on every later loop.
				if ( this.singerSprite.frameIndex == this.singerSprite.animLength - 1 && this.singerCounter++ % 5 == 4 )
				{
					this.singerCounter = 4;
					// Steps through singerFrames, wrapping to 0 after its last entry.
					this.singerFrame = ++this.singerFrame % this.singerFrames.length;
					final byte singerAnim = this.singerFrames[ this.singerFrame ];
					this.singerSprite.frameIndex = 0;
					this.singerSprite.setAnimIndex(singerAnim);
				}
				
				if ( this.laserSprite.frameIndex == this.laserSprite.animLength - 1 )
				{
					// Each finished laser loop picks animation 0 or 1 at random.
					final int laserAnim = ( GameCanvas.random.nextInt() & Integer.MAX_VALUE ) % 2;
					this.laserSprite.frameIndex = 0;
					this.laserSprite.setAnimIndex(laserAnim);
					break;
				}
				
				break;
			}
			
			case 2:
			{
				// The flame switch depends on frameIndex reaching animLength after update; the
				// pair then alternates between inner and outer, and state 2 restarts at inner.
				this.ultimateSprite.update();
				this.flameSprite.update();
				
				// This compares with animLength, not animLength - 1. The flame switch therefore
				// depends on SpriteSheet.update letting frame reach animLength.
				if ( this.flameSprite.frameIndex == this.flameSprite.animLength )
				{
					if ( this.flameState == 2 )
					{
						this.flameSprite.frameIndex = 0;
						this.flameState = 0;
					}
					else
					{
						this.flameSprite.frameIndex = 0;
						this.flameState = (byte)( ++this.flameState % 2 );
					}
				}
				
				// During the ultimate, the singer repeats the animation chosen in startUltimate, 4
				// or 5.
				if ( this.singerSprite.frameIndex == this.singerSprite.animLength - 1 )
				{
					final int singerNextIndex = this.singerNextIndex;
					this.singerSprite.frameIndex = 0;
					this.singerSprite.setAnimIndex(singerNextIndex);
				}
				
				// The laser uses animation 2 while the ultimate runs.
				if ( this.laserSprite.frameIndex == this.laserSprite.animLength - 1 )
				{
					this.laserSprite.frameIndex = 0;
					this.laserSprite.setAnimIndex(2);
				}
				
				if ( this.laserSprite.frameIndex == this.laserSprite.animLength - 1 )
				{
					this.laserSprite.frameIndex = 0;
					break;
				}
				
				break;
			}
		}
		
		// Ultimate lamp sequence: animation 0 leads into 1, and 1 repeats while phase is 2. Once
		// the phase ends, 1 leads into 2, and 2 stops the lamp.
		if ( this.sideLampActive )
		{
			this.sideLampSprite.update();
			
			if ( this.sideLampSprite.frameIndex == this.sideLampSprite.animLength - 1 )
			{
				if ( this.sideLampSprite.currentAnimIndex == 0 )
				{
					this.sideLampSprite.setAnimIndex(1);
				}
				else if ( this.sideLampSprite.currentAnimIndex == 2 )
				{
					this.sideLampActive = false;
					this.sideLampSprite.setAnimIndex(0);
				}
				else if ( this.phase != 2 )
				{
					// Animation 1 moves to its closing animation only once the ultimate is over.
					this.sideLampSprite.setAnimIndex(2);
				}
				
				this.sideLampSprite.frameIndex = 0;
			}
		}
		
		// Opening cue: the lamp plays animations 0, 1 and 2 once, then hands over to the flame
		// sequence by setting flameRunning.
		if ( this.sideLampCueing )
		{
			this.sideLampSprite.update();
			
			if ( this.sideLampSprite.frameIndex == this.sideLampSprite.animLength - 1 )
			{
				switch ( this.sideLampSprite.currentAnimIndex )
				{
					case 0:
					{
						this.sideLampSprite.setAnimIndex(1);
						break;
					}
					
					case 1:
					{
						this.sideLampSprite.setAnimIndex(2);
						break;
					}
					
					case 2:
					{
						this.sideLampSprite.setAnimIndex(0);
						this.sideLampCueing = false;
						this.flameRunning = true;
						break;
					}
				}
				
				this.sideLampSprite.frameIndex = 0;
			}
		}
		
		// The cue's flames play the inner pair once, then the outer pair once, then stop with
		// flameState left at 2.
		if ( this.flameRunning )
		{
			this.flameSprite.update();
			
			if ( this.flameSprite.frameIndex == this.flameSprite.animLength )
			{
				switch ( this.flameState )
				{
					case 0:
					{
						this.flameState = 1;
						break;
					}
					
					case 1:
					{
						this.flameState = 2;
						this.flameRunning = false;
						break;
					}
				}
				
				this.flameSprite.frameIndex = 0;
			}
		}
		
		// The sweep steps every two updates. When the step reaches finalHitFrames.length (12 at
		// tick 24), it ends and resets.
		if ( this.finalHitAnim )
		{
			++this.finalTick;
			this.finalFrame = ( this.finalTick >> 1 ) % ( RhythmGameScreen.finalHitFrames.length + 1 );
			
			if ( this.finalFrame > RhythmGameScreen.finalHitFrames.length - 1 )
			{
				this.finalHitAnim = false;
				this.finalTick = 0;
				this.finalFrame = 0;
			}
		}
		
		// Rewinds any singer loop that reached its last frame, in every phase.
		if ( this.singerSprite.frameIndex == this.singerSprite.animLength - 1 )
		{
			this.singerSprite.frameIndex = 0;
		}
		
		// Lamps change every 8 frames, or every 3 during the ultimate.
		int lampInterval = 8;
		
		if ( this.ultimateReady && this.phase == 2 )
		{
			lampInterval = 3;
		}
		
		if ( GameCanvas.frameCounter % lampInterval == 0 )
		{
			this.lampFrame = (byte)( ++this.lampFrame % 4 );
		}
	}
	
	/**
	 * 绘制所有音符和判定效果
	 */
	private void drawNotes( final Graphics graphics )
	{
		// During the ultimate, blinkFlag flips each paint, so notes alternate between their own
		// and the mirrored image.
		if ( this.phase == 2 )
		{
			this.blinkFlag = !this.blinkFlag;
		}
		else
		{
			this.blinkFlag = false;
		}
		
		int laneIndex = 0;
		
		// Draws from the far end of the window to the near end, so nearer notes paint over farther
		// ones. Only notes below y 155 are drawn.
		for ( int i = this.visibleNoteCount - 1; i >= 0; --i )
		{
			if ( this.noteVisible[ i ] && this.noteYs[ i ] > 155 )
			{
				int spreadX = 0;
				
				// The lane is recovered from the exact x values set in loadSong. Spread grows
				// linearly with distance below 155, divided by that lane's slope from judgeBounds;
				// the centre lane gets none.
				switch ( this.noteXs[ i ] )
				{
					case 86:
					{
						final int slope = MathUtil.slopePercent( RhythmGameScreen.judgeBounds[ 0 ][ 0 ], RhythmGameScreen.judgeBounds[ 0 ][ 1 ], RhythmGameScreen.judgeBounds[ 0 ][ 2 ], RhythmGameScreen.judgeBounds[ 0 ][ 3 ] );
						spreadX = ( this.noteYs[ i ] - 155 ) * 100 / slope;
						laneIndex = 0;
						break;
					}
					
					case 103:
					{
						final int slope = MathUtil.slopePercent( RhythmGameScreen.judgeBounds[ 1 ][ 0 ], RhythmGameScreen.judgeBounds[ 1 ][ 1 ], RhythmGameScreen.judgeBounds[ 1 ][ 2 ], RhythmGameScreen.judgeBounds[ 1 ][ 3 ] );
						spreadX = ( this.noteYs[ i ] - 155 ) * 100 / slope;
						laneIndex = 1;
						break;
					}
					
					case 120:
					{
						spreadX = 0;
						laneIndex = 2;
						break;
					}
					
					case 137:
					{
						final int slope = MathUtil.slopePercent( RhythmGameScreen.judgeBounds[ 3 ][ 0 ], RhythmGameScreen.judgeBounds[ 3 ][ 1 ], RhythmGameScreen.judgeBounds[ 3 ][ 2 ], RhythmGameScreen.judgeBounds[ 3 ][ 3 ] );
						spreadX = ( this.noteYs[ i ] - 155 ) * 100 / slope;
						laneIndex = 3;
						break;
					}
					
					case 154:
					{
						final int slope = MathUtil.slopePercent( RhythmGameScreen.judgeBounds[ 4 ][ 0 ], RhythmGameScreen.judgeBounds[ 4 ][ 1 ], RhythmGameScreen.judgeBounds[ 4 ][ 2 ], RhythmGameScreen.judgeBounds[ 4 ][ 3 ] );
						spreadX = ( this.noteYs[ i ] - 155 ) * 100 / slope;
						laneIndex = 4;
						break;
					}
				}
				
				int depthFrame = 0;
				
				// Picks the sheet row from the highest band the note has reached; a note above 155
				// would keep row 0.
				for ( int j = RhythmGameScreen.noteDepthBands.length - 1; j >= 0; --j )
				{
					if ( this.noteYs[ i ] >= RhythmGameScreen.noteDepthBands[ j ] )
					{
						depthFrame = j;
						break;
					}
				}
				
				if ( this.nodeImages.length == 1 )
				{
					laneIndex = 0;
				}
				
				// Centres the note image on the lane line plus its spread.
				final int noteX = this.noteXs[ i ] + spreadX - this.nodeWidth / 2;
				
				// Notes at 270 or below are not drawn, so they vanish just after passing the hit
				// line.
				if ( this.noteYs[ i ] < 270 )
				{
					// In the blink frame, the centre lane uses image 5 and the other lanes use the
					// opposite lane's image through transform 2.
					if ( this.blinkFlag )
					{
						if ( laneIndex == 2 )
						{
							GraphicsUtil.drawTile( graphics, this.nodeImages[ 5 ], noteX, this.noteYs[ i ], depthFrame, this.nodeWidth, this.nodeFrameHeight );
							
							continue;
						}
						
						// Row depthFrame of the sheet is cut out directly, because drawRegionSafe
						// takes a source rectangle, not a frame number.
						GraphicsUtil.drawRegionSafe( graphics, this.nodeImages[ RhythmGameScreen.nodeImageOrder[ laneIndex ] ], 0, depthFrame * this.nodeFrameHeight, this.nodeWidth, this.nodeFrameHeight, 2, noteX, this.noteYs[ i ] );

						continue;
					}
					else
					{
						// Normal frame: the lane's own image, row depthFrame.
						GraphicsUtil.drawTile( graphics, this.nodeImages[ laneIndex ], noteX, this.noteYs[ i ], depthFrame, this.nodeWidth, this.nodeFrameHeight );
					}
				}
			}
		}
		
		// Key-number hints show during the first 20 seconds and bob through blinkOffsets every 4
		// frames. In three-lane modes, lanes 1 and 3 get no hint.
		if ( this.elapsedSeconds < 20 )
		{
			for ( int k = 0; k < RhythmGameScreen.laneKeys.length; ++k )
			{
				if ( ( RhythmGameScreen.noteMode != 2 && RhythmGameScreen.noteMode != 3 ) || ( k != 1 && k != 3 ) )
				{
					// Hints start at x 22 and step by the key frame width plus 16; frame k of the
					// five-frame sheet labels lane k.
					GraphicsUtil.drawTile( graphics, this.keyNumberImage, RhythmGameScreen.hitEffectXs[ 0 ] - 4 + k * ( this.keyNumberWidth + 16 ), 255 - this.blinkOffsets[ ( GameCanvas.frameCounter >> 2 ) % this.blinkOffsets.length ], k, this.keyNumberWidth, this.keyNumberHeight );
				}
			}
		}
		
		for ( int l = 4; l >= 0; --l )
		{
			// A hit sets the cooldown to -1. The flash then plays for animLength - 1 paints and
			// stops once the counter passes that value.
			if ( ++this.laneCooldown[ l ] < this.hitEffectSprite.animLength - 1 )
			{
				// Flash x is 28 and 70 for lanes 0 and 1, 115 for lane 2, and 160 and 202 for
				// lanes 3 and 4, mirrored from the right edge.
				int effectX = 0;
				
				if ( l < 2 )
				{
					effectX = RhythmGameScreen.hitEffectXOffsets[ l ];
				}
				else if ( l == 2 )
				{
					effectX = 115;
				}
				else
				{
					effectX = 240 - RhythmGameScreen.hitEffectXOffsets[ l % 2 ] - 10;
				}
				
				this.hitEffectSprite.paint( graphics, effectX, 268 );
			}
		}
		
		// The popup runs for effectFrames.length paints after each judgment, then judgmentFrame
		// stays at that length.
		if ( this.judgmentFrame < RhythmGameScreen.effectFrames.length )
		{
			final int frame = RhythmGameScreen.effectFrames[ this.judgmentFrame ];
			++this.judgmentFrame;
			Image image = null;
			int width = 0;
			int height = 0;
			int offsetX = 0;
			int offsetY = 0;
			
			switch ( this.lastJudgment )
			{
				case 0:
				{
					image = this.perfectImage;
					width = this.perfectWidth;
					height = this.perfectHeight;
					offsetX = 0;
					offsetY = 0;
					break;
				}
				
				case 1:
				{
					image = this.goodImage;
					width = this.goodWidth;
					height = this.goodHeight;
					offsetX = 16;
					offsetY = 15;
					break;
				}
				
				case 2:
				{
					image = this.missImage;
					width = this.missWidth;
					height = this.missHeight;
					offsetX = 21;
					offsetY = 22;
					break;
				}
			}
			
			// Each judgment image is a two-row sheet, so the frame height is half the image. The
			// offsets line the good and miss images up with perfect.
			GraphicsUtil.drawTile( graphics, image, 126 + offsetX, 120 + offsetY, frame, width, height >> 1 );
		}
		
		// The combo shows from a streak of 2. Its x moves left by half a digit at 10 and a full
		// digit at 100 to keep the number centred.
		if ( this.streak > 1 )
		{
			int comboX = 30;
			
			if ( this.streak >= 100 )
			{
				comboX -= this.numberDigitWidth;
			}
			else if ( this.streak >= 10 )
			{
				comboX -= this.numberDigitWidth >> 1;
			}
			
			// Both parts slide with judgmentFrame and settle when the popup ends: the label at x
			// 4, the digits at y 171.
			graphics.drawImage( this.continueHitImage, 15 - this.judgmentFrame, 168, 36 );
			GraphicsUtil.drawDigits( graphics, this.numberImage, new StringBuffer().append( this.streak ).append( "" ).toString(), comboX, 160 + this.judgmentFrame, this.numberDigitWidth, 0 );
		}
	}
	
	/**
	 * 加载并初始化所有图像资源
	 */
	private void loadImages()
	{
		// Images come from play.pak, the skill image from people.pak and the buy menu from
		// buy.pak.
		final ResourcePack pack = new ResourcePack( "/pak_240/play.pak" );
		final ResourcePack pack2 = new ResourcePack( "/pak_240/people.pak" );
		this.perfectImage = pack.getImage( "/perfect.png" );
		this.goodImage = pack.getImage( "/good.png" );
		this.missImage = pack.getImage( "/miss.png" );
		this.perfectWidth = this.perfectImage.getWidth();
		this.perfectHeight = this.perfectImage.getHeight();
		this.goodWidth = this.goodImage.getWidth();
		this.goodHeight = this.goodImage.getHeight();
		this.missWidth = this.missImage.getWidth();
		this.missHeight = this.missImage.getHeight();
		this.bgImage1 = pack.getImage( "/bg_1.png" );
		this.bgImage2 = pack.getImage( "/bg_2.png" );
		this.topBarImage = pack.getImage( "/bg_top.png" );
		this.energyImage = pack.getImage( "/energy.png" );
		this.energyWidth = this.energyImage.getWidth();
		this.energyHeight = this.energyImage.getHeight();
		
		for ( int i = 0; i < this.nodeImages.length; ++i )
		{
			this.nodeImages[ i ] = pack.getImage( new StringBuffer().append( "/node" ).append( i ).append( ".png" ).toString() );
		}
		
		this.nodeWidth = this.nodeImages[ 0 ].getWidth();
		// Each note image is split into six equal rows by depth.
		this.nodeFrameHeight = this.nodeImages[ 0 ].getHeight() / 6;
		this.hitBgImages = new Image[ 3 ];
		this.hitBgImages[ 0 ] = pack.getImage( "/hitBgLight1.png" );
		this.hitBgImages[ 1 ] = pack.getImage( "/hitBgLight2.png" );
		this.hitBgImages[ 2 ] = pack.getImage( "/hitBgLight3.png" );
		// Packs the first two light widths into hitBgWidths, low byte and high byte; an image
		// wider than 255 px would spill into the other byte.
		this.hitBgWidths |= (short)this.hitBgImages[ 0 ].getWidth();
		this.hitBgWidths |= (short)( this.hitBgImages[ 1 ].getWidth() << 8 );
		this.hitBgHeight = this.hitBgImages[ 0 ].getHeight();
		// Sprites load an image plus a .crd frame file. ticksPerFrame sets the update calls per
		// frame, and loopsLeft is set to 0 for each of these sprites.
		this.hitEffectSprite = new SpriteSheet( "/crd/hitEffect.png", "/crd/hitEffect.crd" );
		this.hitEffectSprite.ticksPerFrame = 1;
		this.hitEffectSprite.loopsLeft = 0;
		this.ultimateSkillPaths = new String[] { "/crd/ultimateSkill1.png", "/crd/ultimateSkill2.png" };
		this.ultimateSprite = new SpriteSheet( this.ultimateSkillPaths, "/crd/ultimateSkill.crd" );
		this.ultimateSprite.loopsLeft = 0;
		this.ultimateSprite.ticksPerFrame = 2;
		this.logoLampImage = pack.getImage( "/logolamp.png" );
		this.roofLampImage = pack.getImage( "/rooflamp.png" );
		this.roofLampWidth = this.roofLampImage.getWidth();
		this.roofLampHeight = this.roofLampImage.getHeight();
		this.stageLampImage0 = pack.getImage( "/stagelamp0.png" );
		this.stageLampImage1 = pack.getImage( "/stagelamp1.png" );
		this.stageLamp0Width = this.stageLampImage0.getWidth();
		this.stageLamp0Height = this.stageLampImage0.getHeight();
		this.stageLampImage2 = pack.getImage( "/stagelamp2.png" );
		this.stageLamp2Width = this.stageLampImage2.getWidth();
		this.stageLamp2Height = this.stageLampImage2.getHeight();
		this.flameSprite = new SpriteSheet( "/crd/flame.png", "/crd/flame.crd" );
		this.flameSprite.frameIndex = 0;
		this.flameSprite.loopsLeft = 0;
		this.numberImage = pack.getImage( "/number.png" );
		// Digit strips hold ten equal glyphs, so a glyph is a tenth of the width.
		this.numberDigitWidth = this.numberImage.getWidth() / 10;
		this.continueHitImage = pack.getImage( "/continuehit.png" );
		this.singerSprite = new SpriteSheet( "/crd/singer.png", "/crd/singer.crd" );
		this.singerSprite.loopsLeft = 0;
		this.singerSprite.ticksPerFrame = 2;
		this.singerSprite.frameIndex = 0;
		this.singerCounter = 0;
		this.lifeImage = pack.getImage( "/life.png" );
		this.lifeImage2 = pack.getImage( "/life2.png" );
		this.lifeWidth = this.lifeImage.getWidth();
		this.lifeHeight = this.lifeImage.getHeight();
		this.lifeIndexImage = pack.getImage( "/lifeindex.png" );
		this.lifeIndexWidth = this.lifeIndexImage.getWidth();
		this.lifeIndexHeight = this.lifeIndexImage.getHeight();
		this.scoreNumberImage = pack.getImage( "/scorenumber.png" );
		this.scoreDigitWidth = this.scoreNumberImage.getWidth() / 10;
		this.scoreDigitHeight = this.scoreNumberImage.getHeight();
		this.sideLampSprite = new SpriteSheet( "/crd/sidelamp.png", "/crd/sidelamp.crd" );
		this.sideLampSprite.ticksPerFrame = 2;
		this.sideLampSprite.loopsLeft = 0;
		this.laserSprite = new SpriteSheet( "/crd/laser.png", "/crd/laser.crd" );
		this.laserSprite.ticksPerFrame = 4;
		this.laserSprite.loopsLeft = 0;
		this.ultimateSkillImage = pack2.getImage( "/ultimateskill.png" );
		this.ultimateSkillWidth = this.ultimateSkillImage.getWidth();
		this.ultimateSkillHeight = this.ultimateSkillImage.getHeight();
		this.keyNumberImage = pack.getImage( "/keynumber.png" );
		// The key-number sheet has five frames, one per lane.
		this.keyNumberWidth = this.keyNumberImage.getWidth() / 5;
		this.keyNumberHeight = this.keyNumberImage.getHeight();
		this.key8Image = pack.getImage( "/key8.png" );
		// key8 holds two frames side by side, swapped every 8 frames by drawUltimateBar.
		this.key8HalfWidth = this.key8Image.getWidth() >> 1;
		this.key8Height = this.key8Image.getHeight();
		this.gameMenuBg1 = pack.getImage( "/gamemenubg1.png" );
		this.gameMenuBg2 = pack.getImage( "/gamemenubg2.png" );
		this.gameMenuBgHeight = this.gameMenuBg1.getHeight();
		this.gameMenuImage1 = pack.getImage( "/gamemenu1.png" );
		this.gameMenuImage2 = pack.getImage( "/gamemenu2.png" );
		this.gameMenuItemWidth = this.gameMenuImage1.getWidth();
		// Menu item sheets hold four rows; buy sheets hold two.
		this.gameMenuItemHeight = this.gameMenuImage1.getHeight() / 4;
		this.menuImage = pack.getImage( "/menu.png" );
		this.gameOverImage = pack.getImage( "/gameover.png" );
		final ResourcePack pack3 = new ResourcePack( "/pak_240/buy.pak" );
		this.buyImage1 = pack3.getImage( "/gamemenubuy1.png" );
		this.buyImage2 = pack3.getImage( "/gamemenubuy2.png" );
		this.buyImageWidth = this.buyImage1.getWidth();
		this.buyImageHeight = this.buyImage1.getHeight() >> 1;
		Runtime.getRuntime().gc();
		// Set last so paint2 draws nothing while images are still loading.
		resourcesLoaded = true;
	}
	
	/**
	 * 释放所有图像和精灵资源
	 */
	public void release()
	{
		// Clears resourcesLoaded first so paint2 stops drawing, then drops every image and sprite
		// and asks for a collection.
		resourcesLoaded = false;
		this.perfectImage = null;
		this.goodImage = null;
		this.missImage = null;
		this.bgImage1 = null;
		this.bgImage2 = null;
		this.topBarImage = null;
		this.energyImage = null;
		GameCanvas.clearArray( this.nodeImages );
		GameCanvas.clearArray( this.hitBgImages );
		this.hitEffectSprite.release();
		this.hitEffectSprite = null;
		GameCanvas.clearArray( this.ultimateSkillPaths );
		this.ultimateSprite.release();
		this.ultimateSprite = null;
		this.logoLampImage = null;
		this.roofLampImage = null;
		this.stageLampImage0 = null;
		this.stageLampImage1 = null;
		this.stageLampImage2 = null;
		this.flameSprite.release();
		this.flameSprite = null;
		this.numberImage = null;
		this.continueHitImage = null;
		this.singerSprite.release();
		this.singerSprite = null;
		this.lifeImage = null;
		this.lifeImage2 = null;
		this.lifeIndexImage = null;
		this.scoreNumberImage = null;
		this.sideLampSprite.release();
		this.sideLampSprite = null;
		this.laserSprite.release();
		this.laserSprite = null;
		this.ultimateSkillImage = null;
		this.keyNumberImage = null;
		this.key8Image = null;
		this.gameMenuBg1 = null;
		this.gameMenuBg2 = null;
		this.gameMenuImage1 = null;
		this.gameMenuImage2 = null;
		this.menuImage = null;
		this.gameOverImage = null;
		this.buyImage1 = null;
		this.buyImage2 = null;
		Runtime.getRuntime().gc();
	}
	
	/**
	 * 设置MIDI通道音量
	 */
	private void setMidiVolume( final int channel, final int volume )
	{
		// The control is looked up on every call. If none is found, nothing is sent.
		final MIDIControl control = (MIDIControl)GameCanvas.music.player.getControl( "MIDIControl" );
		
		if ( control != null )
		{
			// 176 | channel is a MIDI control-change on that channel, and controller 7 is channel volume. 0
			// silences the channel and 100 restores it.
			control.shortMidiEvent( 176 | channel, 7, volume );
		}
	}
	
	/**
	 * 按当前界面状态处理输入并推进游戏
	 */
	@Override
	public final void update()
	{
		// screenState values: 1 play, 3 pause menu, 14 upload prompt, 15 confirm return, 16 end of
		// trial, 33 upload result.
		switch ( RhythmGameScreen.screenState )
		{
			case 1:
			{
				// Coming back from a scene left through the menu opens the pause menu at once,
				// with the music stopped.
				if ( GameCanvas.returnToMenu )
				{
					RhythmGameScreen.screenState = 3;
					
					if ( GameCanvas.music != null )
					{
						GameCanvas.music.stop();
					}
					
					RhythmGameScreen.endRequested = true;
					GameCanvas.returnToMenu = false;
					return;
				}
				
				// Running out of life starts the game-over fade. Resetting the gauge to 50 makes
				// this run once, and frameCounter restarts for the wait below.
				if ( RhythmGameScreen.lifeGauge <= 0 )
				{
					RhythmGameScreen.lifeGauge = 50;
					GameCanvas.frameCounter = 0;
					RhythmGameScreen.fadeOut = true;
					GameCanvas.inputLocked = true;
					GameCanvas.music.stop();
				}
				
				// The fade grows 10 px per frame to 160, taking 16 frames, then waits until
				// frameCounter passes 20 before opening the menu. Play stops for the whole fade.
				if ( RhythmGameScreen.fadeOut )
				{
					if ( RhythmGameScreen.fadeAmount >= 160 )
					{
						if ( GameCanvas.frameCounter > 20 )
						{
							RhythmGameScreen.endRequested = true;
							RhythmGameScreen.screenState = 3;
							GameCanvas.inputLocked = false;
						}
					}
					else
					{
						RhythmGameScreen.fadeAmount += 10;
					}
					
					return;
				}
				
				// Music starts on the first counted frame. After that, the end of playback starts
				// the quit countdown.
				if ( GameCanvas.frameCounter == 1 )
				{
					this.restartMidi();
				}
				else if ( GameCanvas.frameCounter > 1 )
				{
					if ( !GameCanvas.music.isPlaying() )
					{
						GameCanvas.music.stop();
						// The post-decrement compares the old value, so a count of 20 needs 22
						// stopped frames before the quit.
						if ( this.timeoutCounter-- < 0 )
						{
							this.quitRequested = true;
						}
					}
					
					// Mask 131072 opens the pause menu during play.
					if ( GameCanvas.isPressed( 131072 ) )
					{
						RhythmGameScreen.screenState = 3;
						GameCanvas.music.stop();
						RhythmGameScreen.endRequested = true;
						return;
					}
				}
				
				// startUltimate runs first, so needsReset and phase 2 already apply to this
				// frame's notes.
				this.startUltimate();
				this.updateNotes();
				
				// On frame 10, the side-lamp cue and the lane light sweep start together.
				if ( GameCanvas.frameCounter == 10 )
				{
					this.sideLampCueing = true;
					this.finalHitAnim = true;
				}
				break;
			}
			
			case 3:
			{
				// Up and down wrap around the menu. For example, with 6 items, up from 0 moves to
				// (0 + 5) % 6 = 5.
				if ( GameCanvas.isPressed( 4096 ) || GameCanvas.isPressed( 4 ) )
				{
					this.menuCursor = ( this.menuCursor + this.menuItemCount - 1 ) % this.menuItemCount;
				}
				else if ( GameCanvas.isPressed( 8192 ) || GameCanvas.isPressed( 256 ) )
				{
					this.menuCursor = ++this.menuCursor % this.menuItemCount;
				}
				else if ( GameCanvas.isPressed( 262144 ) || GameCanvas.isPressed( 32 ) || GameCanvas.isPressed( 65536 ) )
				{
					this.handleMenuSelect();
				}
				
				break;
			}
			
			case 14:
			{
				// Declining the upload returns to scene 9 and closes the player, saving the play
				// time and speed first.
				if ( GameCanvas.isPressed( 131072 ) )
				{
					RhythmGameScreen.savedState = this.startState;
					RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
					
					if ( GameCanvas.music != null )
					{
						GameCanvas.music.deallocate();
						GameCanvas.music.close();
						GameCanvas.music = null;
					}
					
					GameCanvas.returnToMenu = false;
					RhythmGameScreen.fadeOut = false;
					RhythmGameScreen.fadeAmount = 0;
					GameCanvas.changeScene( 9 );
					break;
				}
				
				// The uploaded value is score times ResultScreen.bonusStage. uploadPending marks
				// the request so the callback a handles only its own reply.
				if ( RhythmGameScreen.score > 0 && GameCanvas.isPressed( 65536 ) )
				{
					final int bonusv = RhythmGameScreen.score * ResultScreen.bonusStage;
					this.uploadPending = true;
					QQForumClient.uploadScore("" + bonusv, "", "", "", GameCanvas.rowCount, GameCanvas.gridSize,  this);
					break;
				}
				
				break;
			}
			
			case 15:
			{
				// Cancel goes back to the pause menu; confirm leaves for scene 9 and closes the
				// player.
				if ( GameCanvas.isPressed( 131072 ) )
				{
					RhythmGameScreen.screenState = 3;
					return;
				}
				
				if ( GameCanvas.isPressed( 65536 ) )
				{
					RhythmGameScreen.savedState = this.startState;
					RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
					GameCanvas.changeScene( 9 );
					
					if ( GameCanvas.music != null )
					{
						GameCanvas.music.deallocate();
						GameCanvas.music.close();
						GameCanvas.music = null;
					}
					
					GameCanvas.returnToMenu = false;
					RhythmGameScreen.fadeOut = false;
					RhythmGameScreen.fadeAmount = 0;
					return;
				}
				
				break;
			}
			
			case 16:
			{
				// Mask -1 has every bit set, so any key pressed leaves the trial dialog.
				if ( GameCanvas.isPressed( -1 ) )
				{
					RhythmGameScreen.savedState = this.startState;
					RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
					GameCanvas.changeScene( 9 );
					
					if ( GameCanvas.music != null )
					{
						GameCanvas.music.deallocate();
						GameCanvas.music.close();
						GameCanvas.music = null;
					}
					
					GameCanvas.returnToMenu = false;
					RhythmGameScreen.fadeOut = false;
					RhythmGameScreen.fadeAmount = 0;
					return;
				}
				
				break;
			}
			
			case 33:
			{
				// From the result page, one key returns to scene 9 and the other opens the forum
				// page.
				if ( GameCanvas.isPressed( 131072 ) )
				{
					GameCanvas.changeScene( 9 );
				}
				
				if ( GameCanvas.isPressed( 65536 ) )
				{
					XMIDlet.forum.showPage( GameCanvas.rowCount, GameCanvas.gridSize );
					break;
				}
				
				break;
			}
		}
		
		// The quit set by the music timeout is handled after the state switch; it changes to scene
		// 7 and closes the player.
		if ( this.quitRequested )
		{
			this.quitRequested = false;
			GameCanvas.changeScene( 7 );
			
			if ( GameCanvas.music != null )
			{
				GameCanvas.music.deallocate();
				GameCanvas.music.close();
				GameCanvas.music = null;
			}
		}
	}
	
	// 执行游戏内菜单当前选中项
	private void handleMenuSelect()
	{
		// Entry actions depend on menuItemCount: with 4 items, entry 3 is the return confirm; with
		// 6, entries 3 and 4 open BuyMenu and 5 is the return confirm.
		switch ( this.menuCursor )
		{
			case 0:
			{
				// Replay is refused when sessionStarted is set, pendingFrames has reached 3 and
				// the song's bit is clear; the trial-end dialog opens instead.
				if ( GameCanvas.sessionStarted && GameCanvas.pendingFrames >= 3 && ( BuyMenu.purchaseFlags >> 2 + GameCanvas.startLevel & 0x1 ) != 0x1 )
				{
					RhythmGameScreen.screenState = 16;
					break;
				}
				
				RhythmGameScreen.savedState = this.startState;
				GameCanvas.changeScene( 6 );
				GameCanvas.returnToMenu = false;
				RhythmGameScreen.screenState = 1;
				RhythmGameScreen.fadeOut = false;
				RhythmGameScreen.fadeAmount = 0;
				// Each replay adds one to pendingFrames. The replay that brings it to 3 sets
				// sessionStarted, so the next replay hits the check above when the song's bit is
				// clear.
				++GameCanvas.pendingFrames;
				
				if ( GameCanvas.pendingFrames >= 3 && !GameCanvas.sessionStarted )
				{
					GameCanvas.sessionStarted = true;
				}
				
				SaveManager.saveGame();
				break;
			}
			
			case 1:
			{
				// Leaving through entries 1 to 4 sets returnToMenu, so the next screen built comes
				// back straight into the pause menu with score and life kept.
				RhythmGameScreen.savedState = this.startState;
				RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
				GameCanvas.changeScene( 8 );
				GameCanvas.returnToMenu = true;
				break;
			}
			
			case 2:
			{
				RhythmGameScreen.savedState = this.startState;
				RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
				GameCanvas.changeScene( 3 );
				GameCanvas.returnToMenu = true;
				break;
			}
			
			case 3:
			{
				// With the song's bit set, entry 3 opens BuyMenu in state 2; otherwise it is the
				// last entry and asks to return.
				if ( ( BuyMenu.purchaseFlags >> 2 + GameCanvas.startLevel & 0x1 ) == 0x1 )
				{
					RhythmGameScreen.savedState = this.startState;
					RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
					BuyMenu.menuState = 2;
					BuyMenu.songPurchased = true;
					GameCanvas.changeScene( 12 );
					GameCanvas.returnToMenu = true;
					break;
				}
				
				RhythmGameScreen.screenState = 15;
				break;
			}
			
			case 4:
			{
				RhythmGameScreen.savedState = this.startState;
				RhythmGameScreen.totalPlayTime += this.elapsedSeconds;
				BuyMenu.menuState = 3;
				GameCanvas.changeScene( 12 );
				GameCanvas.returnToMenu = true;
				break;
			}
			
			case 5:
			{
				RhythmGameScreen.screenState = 15;
				break;
			}
		}
	}
	
	// 能量满后按键触发必杀
	private void startUltimate()
	{
		// Key 256 starts the ultimate only after a full bar has set ultimatePending. It empties
		// the bar, enters phase 2 and starts the side-lamp sequence.
		if ( GameCanvas.isPressed( 256 ) && this.ultimatePending )
		{
			this.energyValue = 0;
			this.phase = 2;
			this.ultimateSprite.frameIndex = 0;
			this.ultimatePending = false;
			this.sideLampActive = true;
			this.singerSprite.frameIndex = 0;
			// The singer's ultimate animation is 4 or 5 at random.
			this.singerNextIndex = Math.abs( GameCanvas.random.nextInt() % 2 ) + 4;
			this.laserSprite.frameIndex = 0;
			this.laserSprite.ticksPerFrame = 2;
			// The ultimate lasts for ResultScreen.ultimateLength perfect hits. needsReset switches lane
			// input to auto-play until the charge runs out.
			RhythmGameScreen.ultimateCharge = ResultScreen.ultimateLength;
			RhythmGameScreen.needsReset = true;
		}
	}
	
	// 绘制能量条、必杀计数和菜单按钮
	private void drawUltimateBar( final Graphics graphics )
	{
		// Reads and advances the shared shake index, so the energy bar takes one step of the
		// shake.
		int shakeX = 0;
		int shakeY = 0;
		
		if ( RhythmGameScreen.shakeIndex != -1 )
		{
			shakeX = RhythmGameScreen.shakeOffsets[ RhythmGameScreen.shakeIndex ][ 0 ];
			shakeY = RhythmGameScreen.shakeOffsets[ RhythmGameScreen.shakeIndex ][ 1 ];
			++RhythmGameScreen.shakeIndex;
			
			if ( RhythmGameScreen.shakeIndex > RhythmGameScreen.shakeOffsets.length - 1 )
			{
				RhythmGameScreen.shakeIndex = -1;
			}
		}
		
		// Phase 0 draws the energy bar, phase 2 the skill image with its charge count, and phase 1
		// nothing, which makes the bar blink.
		switch ( this.phase )
		{
			case 0:
			{
				// The bar fills from the bottom: the clip keeps energyValue pixel rows ending 2 px
				// above the screen's bottom. Anchor 33 is BOTTOM | HCENTER.
				graphics.setClip( ( 240 - this.energyWidth >> 1 ) + shakeX, 320 - this.energyValue - 2 + shakeY, this.energyWidth, this.energyValue );
				graphics.drawImage( this.energyImage, 120 + shakeX, 320 + shakeY - 2, 33 );
				break;
			}
			
			case 2:
			{
				graphics.drawImage( this.ultimateSkillImage, 120, 213, 33 );
				// Minus binds tighter than the shift, so one digit is centred. Two digits start
				// one digit width left of centre.
				int chargeX = 240 - this.scoreDigitWidth >> 1;
				
				if ( RhythmGameScreen.ultimateCharge >= 10 )
				{
					chargeX = 120 - this.scoreDigitWidth;
				}
				
				// The charge digits rise from y 222 to 217 over the six offsets after each perfect
				// hit, then stay.
				GraphicsUtil.drawDigits( graphics, this.scoreNumberImage, new StringBuffer().append( RhythmGameScreen.ultimateCharge ).append( "" ).toString(), chargeX, 213 - RhythmGameScreen.ultimateOffsets[ RhythmGameScreen.ultimateFrame ] + 10, this.scoreDigitWidth, 2 );
				
				if ( RhythmGameScreen.ultimateFrame < RhythmGameScreen.ultimateOffsets.length - 1 )
				{
					++RhythmGameScreen.ultimateFrame;
				}
				
				this.ultimateSprite.paint( graphics, 117 + shakeX, 328 + shakeY - this.energyHeight );
				break;
			}
		}
		
		// The key8 hint bobs and swaps frames every 8 frames while the bar is full and waiting.
		if ( this.ultimateReady && ( this.phase == 1 || this.phase == 0 ) )
		{
			GraphicsUtil.drawTile( graphics, this.key8Image, 240 - this.key8HalfWidth >> 1, 280 + ( GameCanvas.frameCounter >> 3 ) % 2, ( GameCanvas.frameCounter >> 3 ) % 2, this.key8HalfWidth, this.key8Height );
		}
		
		graphics.setClip( 0, 0, 240, 320 );
		
		if ( !RhythmGameScreen.endRequested )
		{
			// The menu hint sits bottom-right with anchor 40, BOTTOM | RIGHT, bobbing one step
			// behind the key hints. It is hidden while the menu is open.
			graphics.drawImage( this.menuImage, 235, 318 - this.blinkOffsets[ ( GameCanvas.frameCounter + 3 >> 2 ) % this.blinkOffsets.length ], 40 );
		}
	}
	
  /**渲染游戏内菜单的绘制函数，包含菜单背景、菜单项、购买选项以及底部按钮*/
	private void drawMenu( final Graphics graphics )
	{
		graphics.setClip( 0, 0, 240, 320 );                                            //设置绘制区域为全屏
    
		// For example, an item height of 30 with 6 items gives (320 - 180) / 2 - 30 = 40.
		final int menuTop = ( 320 - this.gameMenuItemHeight * this.menuItemCount >> 1 ) - 30;//计算菜单垂直起始位置（整体居中后上移30px）
		
		final int k = this.menuItemCount - 1;                                          //最后一项的索引
		for ( int i = k - 1; i >= 0; --i )
		{
			graphics.drawImage( this.gameMenuBg1, 0, menuTop - 10 + this.gameMenuBgHeight * i, 0 );
		}                                                                              //逆序绘制除最后一项外的所有菜单背景条，向上偏移10px
		
		graphics.drawImage( this.gameMenuBg2, 0, menuTop - 12 - 10, 0 );               //绘制顶部背景条
		
		graphics.drawImage( this.gameMenuBg2, 0, menuTop - 10 + this.gameMenuBgHeight * k, 0 ); //绘制底部背景条
		
		if ( ( BuyMenu.purchaseFlags >> 2 + GameCanvas.startLevel & 0x1 ) == 0x1 )     //判断是否已购买当前关卡
    {
			final int itemX = 240 - this.gameMenuItemWidth >> 1;                       //菜单项X坐标（水平居中）
			
			for ( int j = 0; j < this.menuItemCount; ++j )
			{
				// With buy entries in rows 3 and 4, sheet row 3 is drawn in row 5 and the loop
				// stops there.
				if ( j == 3 )
				{
					GraphicsUtil.drawTile( graphics, this.gameMenuImage1, itemX, menuTop + 5 + ( 10 + this.gameMenuItemHeight ) * 5, j, this.gameMenuItemWidth, this.gameMenuItemHeight );
					break;                                                             //第4项（索引3）画到最后一行后结束循环
				}
				GraphicsUtil.drawTile( graphics, this.gameMenuImage1, itemX, menuTop + 5 + ( 10 + this.gameMenuItemHeight ) * j, j, this.gameMenuItemWidth, this.gameMenuItemHeight );
			}
			
			graphics.setClip( 0, 0, 240, 320 );
			
			// The two buy entries fill rows 3 and 4 from the two-row buy sheet.
			for ( int l = 0; l < 2; ++l )
			{
				GraphicsUtil.drawTile( graphics, this.buyImage2, 240 - this.buyImageWidth >> 1, menuTop + 5 + ( 10 + this.gameMenuItemHeight ) * ( l + 3 ), l, this.buyImageWidth, this.buyImageHeight );
			}
			
			graphics.setClip( 0, 0, 240, 320 );
      
			// The highlight row follows the cursor. Entries 3 and 4 use the buy sheet, and entry 5
			// uses sheet row 3 to match the item drawn there.
			switch ( this.menuCursor )                                           //根据当前光标位置绘制对应高亮或选项图
			{
				default:
					break;
				case 0:
				case 1:
				case 2:
				{
					GraphicsUtil.drawTile( graphics, this.gameMenuImage2, 240 - this.gameMenuItemWidth >> 1, menuTop + 5 + ( this.gameMenuItemHeight + 10 ) * this.menuCursor, this.menuCursor, this.gameMenuItemWidth, this.gameMenuItemHeight );
					break;
				}
				case 3:
				case 4:
				{
					GraphicsUtil.drawTile( graphics, this.buyImage1, 240 - this.buyImageWidth >> 1, menuTop + 5 + ( this.gameMenuItemHeight + 10 ) * this.menuCursor, this.menuCursor - 3, this.buyImageWidth, this.buyImageHeight );
					break;
				}
				case 5:
				{
					GraphicsUtil.drawTile( graphics, this.gameMenuImage2, 240 - this.gameMenuItemWidth >> 1, menuTop + 5 + ( this.gameMenuItemHeight + 10 ) * this.menuCursor, 3, this.gameMenuItemWidth, this.gameMenuItemHeight );
					break;
				}
			}
		}
		else
		{
			// Without buy entries, item n sits in row n, 10 px higher than in the other layout.
			for ( int j = 0; j < this.menuItemCount; ++j )
			{
				GraphicsUtil.drawTile( graphics, this.gameMenuImage1, 240 - this.gameMenuItemWidth >> 1, menuTop - 5 + ( 10 + this.gameMenuItemHeight ) * j, j, this.gameMenuItemWidth, this.gameMenuItemHeight );
			}
			
			graphics.setClip( 0, 0, 240, 320 );
			GraphicsUtil.drawTile( graphics, this.gameMenuImage2, 240 - this.gameMenuItemWidth >> 1, menuTop - 5 + ( this.gameMenuItemHeight + 10 ) * this.menuCursor, this.menuCursor, this.gameMenuItemWidth, this.gameMenuItemHeight );
		}
		GameCanvas.drawButtons( graphics, 2, -1 );
	}
	
	/**重置结算统计数据*/
	private void resetStats()
	{
		// Clears the result screen's shown totals so it counts up from zero for this song.
		GameScreen.shownPerfect = 0;
		GameScreen.shownGood = 0;
		GameScreen.shownMiss = 0;
		GameScreen.shownCombo = 0;
		GameScreen.percent = 0;
		GameScreen.shownScore = 0;
	}
	

  
// 绘制居中对话框：白色多行文本 + 可选左下/右下软按键，用于得分上传等提示
	public void drawDialog( final Graphics graphics, final String title, final String message, final String leftKey, final String rightKey )
	{
		graphics.setColor( 16777215 );                                               // 文字使用白色
		graphics.setFont( RhythmGameScreen.smallFont );                             // 使用小号字体
		RhythmGameScreen.wrappedLines = GameCanvas.wrapText( message, 206 );         // 自动换行处理，最大宽度206px
		graphics.setFont( RhythmGameScreen.smallFont );
		for ( int i = 0; i < RhythmGameScreen.wrappedLines.length; ++i )
		{
			// Lines are centred as a block. For example, 4 lines with a font height of 13 step 16
			// px and start at (320 - 64) / 2 = 128.
			graphics.drawString( RhythmGameScreen.wrappedLines[ i ], 120, ( 320 - RhythmGameScreen.wrappedLines.length * ( RhythmGameScreen.smallFont.getHeight() + 3 ) ) / 2 + i * ( RhythmGameScreen.smallFont.getHeight() + 3 ), 17 );// 逐行绘制，居中对齐
		}
		// A null key label is skipped, while an empty string is still passed to drawString.
		if ( rightKey != null )
		{
			graphics.drawString( rightKey, 238, 318, 40 );     // 右下绘制软按键文字（如“取消”）
		}
		if ( leftKey != null )
		{
			graphics.drawString( leftKey, 3, 318, 36 );         // 左下绘制软按键文字（如“确定”）
		}
	}
	
	// 绘制论坛上传结果页
	private void drawChallenge( final Graphics graphics )
	{
		// The result message is centred horizontally, and it and the challenge lines are centred
		// vertically as one block, each line spaced by the font height plus 2.
		GameCanvas.clearScreen( 0 );
		graphics.setColor( 16777215 );
		final int x = 240 - graphics.getFont().stringWidth( this.resultMessage ) >> 1;
		final int y = 320 - ( this.challengeLines.length + 1 ) * ( graphics.getFont().getHeight() + 2 ) >> 1;
		
		graphics.drawString( this.resultMessage, x, y, 0 );
		for ( int i = 0; i < this.challengeLines.length; ++i )
		{
			graphics.drawString( this.challengeLines[ i ], 240 - graphics.getFont().stringWidth( this.challengeLines[ i ] ) >> 1, y + ( i + 1 ) * ( graphics.getFont().getHeight() + 2 ), 0 );
		}
		
		GameCanvas.drawSoftKeys( graphics, "进入挑战专区", "返回" );
	}
	
  // 论坛回调：上传得分结果处理，分支处理成功失败及等待提示
	public void a( final boolean b )
	{
		// Called by the forum client when an upload finishes, with b telling whether it succeeded.
		// Either branch switches to the result page, state 33.
		if ( b )
		{
			// A reply is used only while an upload is pending, so a second success callback for
			// the same request changes nothing.
			if ( this.uploadPending )
			{
				this.uploadPending = false;
				final String[] a = XMIDlet.forum.getResult();
				this.resultCode = a[ 0 ];
				// The reply's first field is the result code and the second is text wrapped at 200
				// px for the result page.
				this.challengeLines = GameCanvas.wrapText( a[ 1 ], 200 );
				// The code is compared with "-1", "0" and the empty string. Any other code leaves
				// resultMessage unchanged, empty before the first reply.
				if ( this.resultCode.equals( "-1" ) )
				{
					this.resultMessage = this.uploadWaitText;
				}
				if ( this.resultCode.equals( "0" ) )
				{
					this.resultMessage = this.zeroResultText;
				}
				if ( this.resultCode.equals( "" ) )
				{
					this.resultMessage = this.uploadFailText;
				}
				RhythmGameScreen.screenState = 33;
			}
		}
		else
		{
			// On failure the code text is the message, with no lines below it.
			this.resultCode = "上传失败！";
			this.resultMessage = this.resultCode;
			this.challengeLines = new String[ 0 ];
			RhythmGameScreen.screenState = 33;
		}
	}
}
