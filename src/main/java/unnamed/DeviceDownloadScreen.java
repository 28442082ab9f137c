/*
 * Runs the game's front end as a state machine keyed on screenState: update() advances the logic
 * each frame and calls handleInput() whenever initDone is false, and paint2() draws the current
 * state. Most states draw into a 240x320 offscreen image that is then copied to the screen. The
 * startup path is splash/warning (0), colour fade (4), sound prompt (6), flash animation (3),
 * background fade-in (5), press-any-key (1) and the sliding menu (2). From the menu the user can
 * reach an exit prompt (7), a networked ranking list (11, then 8, filled by the callback a), or a
 * recommended-download page (10) that opens a built URL. The shared GameCanvas.frameCounter is
 * read and reset at each transition to time these stages.
 */
package unnamed;

import QQForum.InfoListener;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面、主菜单及推荐下载、排行榜等页面
 */
public class DeviceDownloadScreen implements InfoListener, Layout {
	/**
	 * Full-screen menu background; initPixels copies its ARGB pixels for the state 5 fade-in.
	 */
	Image background;
	int backgroundWidth, backgroundHeight;
	Image textImage1, textImage2;
	/**
	 * textRowHeight is the height of one label row in the menuTXT strips; loadImages explains the
	 * split.
	 */
	int textImageWidth, textRowHeight;
	Image menuPieceImage;
	int menuPieceWidth, menuPieceHeight;
	Image splashImage;		//闪屏图像
	Image warningImage;
	/**
	 * Loaded only when the startup sequence runs; it is released at the end of state 5 or in
	 * release(), whichever comes first.
	 */
	SpriteSheet flashAnimation;
	Image pressAnyKeyImage;
	/**
	 * pressAnyKeyImage holds four frames stacked vertically, so the frame height is a quarter of
	 * the image height.
	 */
	int pressAnyKeyWidth, pressAnyKeyFrameHeight;
	Image soundInfoImage;
	int soundInfoWidth, soundInfoHeight;
	Image yesNoImage;
	/**
	 * yn.png holds two tiles side by side, drawn as tile 0 on the left and tile 1 on the right in
	 * state 6.
	 */
	int yesNoHalfWidth, yesNoHeight;
	/**
	 * Set false after most menu selections; it stays true only when the exit prompt opens or item
	 * 2 is chosen.
	 */
	boolean menuActive;		//菜单是否处于激活状态
	//0：闪屏；1：闪屏-按任意键；2：菜单；3：启动动画；4：背景渐变动画；
	//5：主图像显示；6：声音设置；
	//7：退出；8：排行榜；10：推荐游戏；11：联网中
	byte screenState;	//当前状态
	/**
	 * Mode 0 lasts only while the items slide in; update() switches to 1 once all four slideMask
	 * bits are set.
	 */
	byte menuMode;	//0：卷轴；1：晃动

	Image offscreenImage;
	Graphics offscreenGraphics;
	/**
	 * Number of label rows in the text strips; selectedIndex wraps modulo this value.
	 */
	int labelCount = 10; //菜单项数
	int menuStartX;
	/**
	 * Number of menu pieces on screen; paint2 also draws one extra slot above and one below them
	 * for slide animations.
	 */
	int itemCount = 4; //菜单项目数
	/**
	 * itemStepX is negative, so in mode 0 each lower item starts one text width further left and
	 * arrives later.
	 */
	int itemStepX, itemGapY;
	int selectedIndex;	//当前选定
	int scrollX, scrollY;
	/**
	 * One bit per visible item, set the first time that item reaches menuStartX; 15 means all four
	 * items have arrived.
	 */
	byte slideMask;
	/**
	 * 0 means idle, 1 means sliding to the next label, 2 means sliding to the previous label.
	 */
	byte slideDirection;
	int maxLevel = 7;
	int[] itemAlphas = new int[labelCount];
	/**
	 * Screen fill colour shared by states 3, 4 and 6 and rewritten by update().
	 */
	int fillColor = 0xFFFFFFFF;
	/**
	 * Lowered by 20 per frame in state 4 and copied into each RGB byte of fillColor.
	 */
	int fadeAlpha = 255; //渐变
	/** 提示文字抖动偏移量 */
	byte[] bobOffsets = {3, 2, 1, 0, 0, 0, 1, 2};
	/**
	 * 换行后的字符串数组
	 */
	String[] wrappedTextLines;
	/**
	 * While true, update() skips handleInput(), so the user cannot interrupt transitions.
	 */
	boolean initDone;
	//字体
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	//手机品牌
	String[] brandNames = { "Nokia", "Motorola", "Sonyericsson", "Panasonicx",
			"LG" };
	int modelIndexCache = 0;
	/**
	 * Row i holds model names for brandNames[i]; state 10 searches it for XMIDlet.term to pick
	 * brandIndex.
	 */
	String[][] modelsByBrand = {
			//诺基亚
			new String[] { "N73", "N5500", "N6101", "N6230i", "N7210", "N7260",
					"N7370", "N7610" },
			// 摩托罗拉
			new String[] { "C650", "E2", "E398", "E680", "K1", "L6", "L7",
					"V600", "E6" },
			// 索尼爱立信
			new String[] { "K300C", "K506", "K700C", "K790", "S700", "W958C" },
			// 松下
			new String[] { "X800" },
			//LG
			new String[] { "KG90n" } };
	/**
	 * Stays at its previous value when no model in modelsByBrand matches the device.
	 */
	int brandIndex = 0;
	/**
	 * 默认延迟的次数
	 */
	private int initialDelay = 20;
	/**
	 * 延迟计数，从默认值减到0
	 */
	private int delayCounter = initialDelay;
	/**
	 * 按钮箭头偏移
	 */
	int arrowOffset;
	
	/**
	 * Index 0..4 shared by deviceNames, deviceCodes, previewImages and descriptions; state 10
	 * wraps it at both ends.
	 */
	public int selectedItem = 0;

	//推荐画面展示数据
	public int pageIndex = 0;
	/**
	 * Top of the description text in drawDevicePage; selection changes reset it to 150.
	 */
	public int listY = 150;//描述文字列表的Y坐标
	public int clipHeight = 0;//裁剪区域高度
	public int extraY = 0;
	public int fontHeight2 = 0;
	//推荐游戏图片
	Image[] previewImages = new Image[5];
	public String[] wrappedDescLines = null;
	/**
	 * Entries 0..4 describe the five games in selectedItem order; entry 5 is appended to every one
	 * of them.
	 */
	public String[] descriptions = {
			"九天玄女、御灵飞空。灵兽与秘宝齐飞，火花共冰凌绽放！",
			"经典好歌、流行金曲的随身演奏厅，让完美的旋律在你的指尖流淌吧！",
			"是时间耗光“金尽人亡”？还 是眼疾手快“盆满钵满”？一切尽在掌握！",
			"非常男女，非常乐事。经典游戏连连看，手机平台华丽登场！",
			"四大美女陪同斗地主，争霸三国随身乐无穷。《四大美女斗地主2》，超越你的想象！",
			"免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！" };
	
	public String currentDescription = descriptions[0]
			+ descriptions[5];
	
	/**
	 * deviceNames and deviceCodes are parallel: the code at the same index is sent as resId when
	 * that title is downloaded.
	 */
	String[] deviceNames = new String[] { "九天玄女", "音乐狂潮-爱的呼唤", "黄金矿工-千万富翁",
			"非常男女连连看-对战版", "四大美女斗地主2-升级版" };
	String[] deviceCodes = new String[] { "MA2010011400011",
			"MA2009050800001", "MA2010042100102", "MA2010020800002",
			"MA2010031000005" };

	//执行供应商接口功能
	public void downloadApp(String resId, String brand, String series) {
		// Parameters are appended as given, in the order resId, brand, series.
		String url = "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId="
		+ resId + "&chargeMethod=S&feeType=F&brand="
		+ brand + "&series=" + series;

		XMIDlet.instance.openUrl(url);
	}

	/**
	 * Draws page 10 straight onto g, not the offscreen image: a wrapped title with bouncing
	 * arrows, an optional preview image, and the description clipped to the space left below. It
	 * rewraps the description on every call through updateDescription.
	 */
	public void drawDevicePage(Graphics g) {
		//标题
			updateDescription();

			g.setClip(0, 0, 240, 320);
			
			// arrowOffset cycles 0,1,...,5 then back to 0, so the arrows nudge up to 5 pixels
			// inward and snap back.
			arrowOffset ++;
			if(arrowOffset > 5) {
				arrowOffset = 0;
			}
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xe1db00);
			// 在这里进行游戏名转换，便于数据扩展
			fontHeight2 = g.getFont().getHeight();
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Titles are wrapped at 230 pixels; the arrows sit on the last wrapped line.
			String[] wrappedText = wrapText(deviceNames[selectedItem], 230);
			for (int i = 0; i < wrappedText.length; i++)
				g.drawString(wrappedText[i], 120, 10 + fontHeight2 * i, Graphics.TOP|Graphics.HCENTER);
			//左右按钮
			g.setColor(0x000000);
				g.setColor(0xff,0,0);
				g.drawString("<", 5+arrowOffset, 10+fontHeight2
					* (wrappedText.length - 1), 0);
			g.drawString(">", 240-smallFont.stringWidth(">")-5-arrowOffset, 10+fontHeight2
					* (wrappedText.length - 1), 0);
			// The line count is taken before the clip is computed and drives the drawing loop
			// below.
			int length = wrappedDescLines.length;
			g.setClip(0, 0, 240, 320);
			g.setColor(0x0fffffff);
			g.drawString("下载", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
			
		
			if(previewImages[selectedItem]!=null){
				g.drawImage(previewImages[selectedItem], 120, 30, Graphics.TOP | Graphics.HCENTER);
				// Space left under the image; for example, a 100-pixel-high image gives 290 - 100
				// - 25 = 165 pixels.
				clipHeight = 290-previewImages[selectedItem].getHeight()-25;
				if(clipHeight<wrappedDescLines.length*fontHeight2){
				}
				// The clip starts just below the title and image, so description lines above it
				// are hidden.
				g.setClip(0, 35 + fontHeight2	* (wrappedText.length - 1)+previewImages[selectedItem].getHeight(), 240, clipHeight);
				
				
			}else{
				// Without a preview image, the text area is 290 pixels less the title height and a
				// 5-pixel gap.
				clipHeight = 290-fontHeight2
				* (wrappedText.length )-5;
				if(clipHeight < wrappedDescLines.length*fontHeight2){
				}
				g.setClip(0, 35 + fontHeight2	* (wrappedText.length - 1), 240, clipHeight);
			}
			if(wrappedDescLines!=null){
				for (int i = 0; i < length; i ++) {
					// Lines are centred at x 120 and spaced one font height apart starting at
					// listY; the clip crops the rest.
					g.drawString(wrappedDescLines[i], 120, listY + i * fontHeight2,
							Graphics.TOP | Graphics.HCENTER);
					}
			}
		
	}

	/**
	 * 更新描述信息
	 */
	public void updateDescription() {
		// 刷新描述信息
		currentDescription = null;
		// Each call rebuilds the text for the current selection plus the shared fee notice and
		// wraps it at 200 pixels.
		currentDescription = descriptions[selectedItem] + descriptions[5];
		wrappedDescLines = null;
		wrappedDescLines = wrapText(currentDescription,200);
		// delayCounter counts down once per call from 20; after it reaches 0, every call resets
		// listY to 150.
		if (delayCounter <= 0) {
			listY = 150;
			int miny = 50;//y下限
			if (listY + wrappedDescLines.length*fontHeight2 < miny) {
				listY = 320 - 25;
			}
		} else {
			delayCounter--;
		}
	}
	
	/**
	 * 字符串自动换行
	 * 
	 * @param s 原字符串
	 * @param width 最大行宽
	 * @return 各行字符串
	 */
	public static String[] wrapText(String s, int width) {
		// A newline is appended so the last piece is always flushed. Wrapping happens when the
		// running width reaches width; the character that overflowed starts the next line and
		// counts toward its width. A '\n' is dropped instead.
		int index = 0, start = 0, w = 0;
		Vector lines = new Vector();
		s = s + '\n';
		for (int i = 0; i < s.length(); i++) {
			w += smallFont.charWidth(s.charAt(i));
			// A line ends when the running width reaches width or a newline is met.
			if (w >= width || s.charAt(i) == '\n') {
				lines.addElement(new String(s.substring(start, i)));
				start = i;
				if (s.charAt(i) == '\n')
					start++;
				// Example with width 10 and 4-pixel characters on "abcd": widths run 4, 8, 12 at
				// 'c', so "ab" is emitted and w restarts at 4; the appended newline then emits
				// "cd" and w becomes 0. The result is {"ab","cd"}, and an empty input gives one
				// empty line.
				w = start == i ? smallFont.charWidth(s.charAt(i)) : 0;
			}
		}
		// Copies the Vector into a plain String array for callers.
		String[] result = new String[lines.size()];
		for (index = 0; index < lines.size(); index++)
			result[index] = (String) lines.elementAt(index);
		return result;
	}
	
	/**
	 * loadImages must run before initPixels because initPixels reads the background size and
	 * pixels.
	 */
	DeviceDownloadScreen() {
		loadImages();
		initPixels();

		// Offscreen buffer that paint2 fills in most states and copies to the screen at the end.
		offscreenImage = Image.createImage(240, 320);
		offscreenGraphics = offscreenImage.getGraphics();
		// menuStartX is one eighth of the text width to the left of the screen edge, so scrollX =
		// textImageWidth>>3 later brings the selected item to x 0.
		menuStartX = -(textImageWidth >> 3);
		// Items start one piece width off the left edge and slide in while in mode 0.
		scrollX = -menuPieceWidth;
		scrollY = 0;
		slideMask = 0;
		menuActive = true;
		
		GameCanvas.frameCounter = 0;
		initDone = true;
		// GameCanvas.soundOn chooses the startup sequence; it is cleared so later constructions go
		// straight to the menu with input enabled.
		if (GameCanvas.soundOn) {
			screenState = 0;
			GameCanvas.soundOn = false;
		} else {
			screenState = 2;
			initDone = false;
		}
		
		int offsetA = -6;
		int offsetB = -7;
		if (GameCanvas.kind == 3 || GameCanvas.kind == 4) {
			offsetA = 21;
			offsetB = 22;
		}
	}
	
	/**
	 * fadingPixels keeps every pixel's colour but starts with alpha 0; state 5 raises it toward
	 * originalPixels.
	 */
	private final void initPixels() {
		originalPixels = new int[backgroundWidth * backgroundHeight];
		background.getRGB(originalPixels, 0, backgroundWidth, 0, 0,
				backgroundWidth, backgroundHeight);

		fadingPixels = new int[originalPixels.length];
		System.arraycopy(originalPixels, 0, fadingPixels, 0,
				originalPixels.length);
		for (int i = fadingPixels.length - 1; i >= 0; i--) {
			fadingPixels[i] &= 0x00FFFFFF;
		}
	}
	
	/**
	 * 加载资源
	 */
	private void loadImages() {
		// Splash and warning images are loaded only for the startup sequence and only when their
		// SmsSender flags are set.
		if (GameCanvas.soundOn) {
			try {
				if (SmsSender.showSplash)
					splashImage = Image.createImage("/sp.png");
				if (SmsSender.showWarning)
					warningImage = Image.createImage("/hkn.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Every menu image below comes from this one pack.
		ResourcePack resourcePack = new ResourcePack(
				"/pak_240/menu.pak");
		background = resourcePack.getImage("/" + "main.png");
		//背景尺寸
		backgroundWidth = background.getWidth();
		backgroundHeight = background.getHeight();
		//按任意键
		if (GameCanvas.soundOn) {
			pressAnyKeyImage = resourcePack.getImage("/" + "pressanykey.png");
			pressAnyKeyWidth = pressAnyKeyImage.getWidth();
			pressAnyKeyFrameHeight = pressAnyKeyImage.getHeight() >> 2;
			//启动动画
			flashAnimation = new SpriteSheet("/crd/flash.png", "/crd/flash.crd");
			// loopsLeft is set to 0 on the flash animation before state 3 plays it.
			flashAnimation.loopsLeft = 0;
		}
		// 菜单图片
		menuPieceImage = resourcePack.getImage("/" + "menupiece.png");
		//菜单尺寸
		menuPieceWidth = menuPieceImage.getWidth();
		menuPieceHeight = menuPieceImage.getHeight();
		
		textImage1 = resourcePack.getImage("/" + "menuTXT1.png");
		textImage2 = resourcePack.getImage("/" + "menuTXT2.png");
		//文字宽度和帧高
		textImageWidth = textImage1.getWidth();
		// menuTXT1 holds labelCount rows stacked vertically, one per menu label, so each row is
		// height/labelCount pixels high.
		textRowHeight = (textImage1.getHeight() / labelCount);
		//两个菜单项之间的位移
		itemStepX = -textImageWidth;
		//菜单项之间的纵向间距
		itemGapY = 5;
		//声音设置提示
		soundInfoImage = resourcePack.getImage("/" + "soundinfo.png");
		soundInfoWidth = soundInfoImage.getWidth();
		soundInfoHeight = soundInfoImage.getHeight();
		//是/否按钮
		yesNoImage = resourcePack.getImage("/" + "yn.png");
		yesNoHalfWidth = yesNoImage.getWidth() >> 1;
		yesNoHeight = yesNoImage.getHeight();
	}
	
	/**
	 * Drops the large images; flashAnimation may already have been released and nulled by state 5.
	 */
	public void release() {
		background = null;
		textImage1 = null;
		textImage2 = null;
		if (flashAnimation != null) {
			flashAnimation.release();
			flashAnimation = null;
		}
		pressAnyKeyImage = null;
		offscreenGraphics = null;
		offscreenImage = null;
	}
	
	public final void paint2(Graphics g) {
		switch (screenState) {
			// Shows the splash for 20 frames, then the warning for 20, resetting the counter
			// between them; once both flags are off, the images are dropped and state 4 begins.
			case 0:
				offscreenGraphics.setColor(0xFFFFFFFF);
				offscreenGraphics.fillRect(0, 0, 240, 320);
				
					if (SmsSender.showSplash) {
						if (GameCanvas.frameCounter < 20) {
							offscreenGraphics.drawImage(splashImage, 120, 160,
									Graphics.HCENTER | Graphics.VCENTER);
						} else {
							GameCanvas.frameCounter = 0;
							SmsSender.showSplash = false;
						}
					} else if (SmsSender.showWarning) {
						if (GameCanvas.frameCounter < 20) {
							offscreenGraphics.drawImage(warningImage, 120, 160,
									Graphics.HCENTER | Graphics.VCENTER);
						} else {
							GameCanvas.frameCounter = 0;
							SmsSender.showWarning = false;
						}
					} else {
						splashImage = null;
						warningImage = null;
						//跳转到背景渐变
						screenState = 4;
					}
				break;
			// bobOffsets gives both the y lift and the frame index: at frameCounter 10, 10 % 8 =
			// 2, so the image is drawn at y 299 using frame 1.
			case 1:
				//绘制背景图像，不透明，左上画起
				offscreenGraphics.drawImage(background, 0, 0, 0);
				//按任意键图像
				GraphicsUtil.drawTile(offscreenGraphics, pressAnyKeyImage,
						(240 - pressAnyKeyWidth) >> 1,
						320 - 20
								- bobOffsets[GameCanvas.frameCounter
										% bobOffsets.length],
						bobOffsets[GameCanvas.frameCounter % bobOffsets.length],
						pressAnyKeyWidth, pressAnyKeyFrameHeight);
				break;
			case 2:
				//绘制背景图像，不透明，左上画起
				offscreenGraphics.drawImage(background, 0, 0, 0);
				//初始化x、y坐标
				int xPos = 0;
				// The loop runs itemOffset from -1 to itemCount: the four visible slots plus an
				// off-screen neighbour above and below for slide animations.
				int yPos = 0;
				//循环画菜单项目
				for (int itemOffset = -1; itemOffset < itemCount + 1; itemOffset++) {
					xPos = 0;
					yPos = 0;
					switch (menuMode) {
						case 0:
							// In mode 0, item k reaches menuStartX only when scrollX has grown by
							// k text widths, so items arrive one after another from the top.
							xPos = menuStartX + scrollX + itemOffset * itemStepX;
							yPos = 180 + itemOffset
									* (menuPieceHeight + itemGapY);
							if (itemOffset != -1 && itemOffset != itemCount) {
								if (xPos >= menuStartX && itemOffset != itemCount) {
									// On its first arrival an item is drawn 3 pixels right as a
									// small bump, and its bit is recorded so later frames draw it
									// in place.
									if (((slideMask >> itemOffset) & 1) == 0) {
										xPos = menuStartX + 3;
										slideMask = (byte) (slideMask | (1 << itemOffset));
									} else
										xPos = menuStartX;
								}
							} else
								xPos = -menuPieceWidth;
							break;
						case 1:
							// In mode 1 only the moving row follows scrollX: the selected row, or
							// the last row when sliding to the previous label.
							if (itemOffset == 0 && slideDirection != 2)
								xPos = menuStartX + scrollX;
							else if (itemOffset == itemCount - 1
									&& slideDirection == 2)
								xPos = menuStartX + scrollX;
							else
								xPos = menuStartX;
							// The neighbour slots stay off screen unless a slide toward them is
							// running; then they peek in by half of scrollX.
							if (itemOffset == itemCount
									&& slideDirection != 1)//比最后一项还靠下的位置
								xPos = -menuPieceWidth;//不显示
							else if (itemOffset == itemCount && slideDirection == 1)//比最后一项还靠下的位置
								xPos = -menuPieceWidth
										- (scrollX >> 1);//一点点向左显示
							else if (itemOffset == -1
									&& slideDirection != 2)//比第一项还靠上的位置
								xPos = -menuPieceWidth;//不显示
							else if (itemOffset == -1
									&& slideDirection == 2)//比第一项还靠上的位置
								xPos = -menuPieceWidth
										- (scrollX >> 1);//一点点向左显示
							// scrollY moves every row vertically during a slide.
							yPos = 180 + scrollY + itemOffset
									* (menuPieceHeight + itemGapY);
							break;

					}
					
					//只绘制屏幕内的项目
					if (xPos < 240) {
						// Java's % keeps the sign, so selectedIndex 0 with itemOffset -1 gives -1,
						// which is mapped to the last row labelCount-1; going up, 9 + 2 gives 11 %
						// 10 = 1.
						if (((selectedIndex + itemOffset) % labelCount)==-1) {
							offscreenGraphics.drawImage(menuPieceImage, xPos, yPos, 0);
							GraphicsUtil.drawTile(offscreenGraphics, textImage1,
									xPos + 10, yPos + ((menuPieceHeight - textRowHeight) >> 1),
									labelCount - 1, textImageWidth, textRowHeight);
						}else{
							offscreenGraphics.drawImage(menuPieceImage, xPos, yPos, 0);
							GraphicsUtil.drawTile(offscreenGraphics, textImage1,
									xPos + 10, yPos + ((menuPieceHeight - textRowHeight) >> 1),
									((selectedIndex + itemOffset) % labelCount),
									textImageWidth, textRowHeight);
						}
						
					}
					//当前项目
					if (menuMode == 1 && itemOffset == 0 && slideDirection == 0) {
						// The highlighted label from textImage2 is drawn only over the selected
						// row while no slide is running.
						offscreenGraphics.setClip(0, 0, 240, 320);
						GraphicsUtil.drawTile(offscreenGraphics, textImage2, xPos + 10, yPos
								+ ((menuPieceHeight - textRowHeight) >> 1),
								(selectedIndex + itemOffset) % labelCount, textImageWidth, textRowHeight);
					}
				}//选项循环制图完毕
				break;
			// The flash animation is centred on a background of fillColor, which update() switches
			// between white and black.
			case 3:
				offscreenGraphics.setColor(fillColor);
				offscreenGraphics.fillRect(0, 0, 240, 320);
				flashAnimation.paint(offscreenGraphics, 120, 160);
				offscreenGraphics.setClip(0, 0, 240, 320);
				break;
			case 4:
				offscreenGraphics.setColor(fillColor);
				offscreenGraphics.fillRect(0, 0, 240, 320);
				break;
			// Draws the partly transparent background copy over white; update() raises its alpha
			// each frame.
			case 5:
				offscreenGraphics.setColor(0xFFFFFFFF);
				offscreenGraphics.fillRect(0, 0, 240, 320);
				offscreenGraphics.drawRGB(fadingPixels, 0, backgroundWidth, 0, 0,
						backgroundWidth, backgroundHeight, true);
				break;
			case 6:
				offscreenGraphics.setColor(fillColor);
				offscreenGraphics.fillRect(0, 0, 240, 320);
				int w = 100;
				int h = 40;
				// The prompt box grows over three frames: a half-size box at counter 0 (for
				// example 54x24 with w 100), the full box at counter 1, then the image and yes/no
				// tiles.
				switch (GameCanvas.frameCounter) {
					case 0:
						offscreenGraphics.setColor(0x008ed8);
						offscreenGraphics.fillRoundRect(
								((240 - (w / 2 + 4)) >> 1),
								160 - soundInfoHeight
										+ ((soundInfoHeight - (h / 2 + 4)) >> 1),
								w / 2 + 4, h / 2 + 4, 5, 5);
						offscreenGraphics.setColor(0x003c6f);
						offscreenGraphics.fillRect((240 - (w / 2)) >> 1, 160
								- soundInfoHeight
								+ ((soundInfoHeight - (h / 2)) >> 1), w / 2, h / 2);
						break;
					case 1:
						offscreenGraphics.setColor(0x008ed8);
						offscreenGraphics.fillRoundRect(((240 - (w + 4)) >> 1),
								160 - soundInfoHeight
										+ ((soundInfoHeight - (h + 4)) >> 1),
								w + 4, h + 4, 5, 5);
						offscreenGraphics.setColor(0x003c6f);
						offscreenGraphics.fillRect((240 - w) >> 1, 160
								- soundInfoHeight
								+ ((soundInfoHeight - h) >> 1), w, h);
						break;
					default:
						offscreenGraphics.drawImage(soundInfoImage, 120, 160,
								Graphics.HCENTER | Graphics.BOTTOM);
						GraphicsUtil.drawTile(offscreenGraphics, yesNoImage, 5, 320
								- yesNoHeight - 7, 0, yesNoHalfWidth, yesNoHeight);
						offscreenGraphics.setClip(0, 0, 240, 320);
						GraphicsUtil.drawTile(offscreenGraphics, yesNoImage, 240
								- yesNoHalfWidth - 5, 320 - yesNoHeight - 7, 1,
								yesNoHalfWidth, yesNoHeight);
						offscreenGraphics.setClip(0, 0, 240, 320);
				}
				break;
			// The exit prompt is drawn into the offscreen image like the startup states.
			case 7:
				offscreenGraphics.setFont(Layout.font);
				offscreenGraphics.setColor(0x000000);
				offscreenGraphics.fillRect(0, 0, 240, 320);
				offscreenGraphics.setColor(0xFFFFFFFF);
				offscreenGraphics.drawString("是否退出游戏？", 120, 106,
						Graphics.HCENTER | Graphics.TOP);
				offscreenGraphics.drawString("是", 5, 315, Graphics.BOTTOM
						| Graphics.LEFT);
				offscreenGraphics.drawString("否", 235, 315, Graphics.BOTTOM
						| Graphics.RIGHT);
				break;
			// Draws straight onto g. Each row shows rank, name (index 1) and score (index 0),
			// shifted by listScrollY for scrolling.
			case 8:
				g.setFont(Layout.font);
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				FontHolder.drawOutlinedText(g, "排行榜",
						(240 - g.getFont().stringWidth("排行榜")) / 2, 12, 0, 0xffd000);
				// Row pitch is the font height plus 2 pixels; the handleInput scroll step uses the
				// small font with the same 2-pixel padding.
				int rowHeight = g.getFont().getHeight() + 2;
				int charWidth = g.getFont().stringWidth("国");
				g.setColor(0xffffff);
				g.drawString("排名", 10, 55, 0);
				g.drawString("玩家姓名", 70, 55, 0);
				g.drawString("积分", 190, 55, 0);
				if (rankings != null) {
					for (int i2 = 0; i2 < 10; i2++) {
						if (i2 < rankings.length) {
							// The list clip height is rounded down to whole rows: 205 / rowHeight * rowHeight.
							g.setClip(0, 75, 240, 205 / rowHeight * rowHeight);
							g.drawString(i2 + 1 + "", (10 + charWidth), 75
									+ i2 * rowHeight + listScrollY, Graphics.TOP | Graphics.HCENTER);
							g.drawString(rankings[i2][1], 70 + (charWidth*2),
									75 + i2 * rowHeight + listScrollY, Graphics.TOP
											| Graphics.HCENTER);
							// 积分
							g.drawString(rankings[i2][0], (190 + charWidth), 75 + i2 * rowHeight
									+ listScrollY, Graphics.TOP | Graphics.HCENTER);
							g.setClip(0, 0, 240, 320);
							
						}
					}
				}
				g.drawString("进入挑战专区", 3, 318, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 10:
				g.setColor(0xFFFFFF);
				drawDevicePage(g);
				break;
			case 11:
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xFFFFFF);
				g.setFont(DeviceDownloadScreen.smallFont);
				String msg = "联网中......";
				int msglen = DeviceDownloadScreen.smallFont.stringWidth(msg);
				g.drawString(msg, (240 - msglen) / 2, 160,
						Graphics.BOTTOM | Graphics.LEFT);

				String msg2 = "取消";
				g.drawString(msg2, 240
						- DeviceDownloadScreen.smallFont.stringWidth(msg2),
						320 - DeviceDownloadScreen.smallFont.getHeight(), 0);
				break;
			default:
		}
		// Pages 8, 10 and 11 draw directly onto g, so copying the offscreen image would cover
		// them.
		if (screenState != 10 && screenState != 8 && screenState != 11) {
			g.drawImage(offscreenImage, 0, 0, 0);
		}
	}
	
	//原始数据数组
	int[] originalPixels;
	//渐变数据数组
	int[] fadingPixels;
	/**
	 * Static, so a pending request stays marked across instances; update() clears it after 1200
	 * frames.
	 */
	private static boolean networkBusy = false;
	private int networkTimer = 0;
	/**
	 * Holds either the connecting text or the failure text; update() compares it by value to
	 * decide when to leave page 11.
	 */
	private static StringBuffer networkStatusText = new StringBuffer("联网中...");
	/**
	 * Vertical offset of the ranking rows; it is 0 or negative, in steps of one row.
	 */
	static int listScrollY = 0;
	/**
	 * Each row is the split of one record, with the score at index 0 and the name at index 1.
	 */
	private String[][] rankings;

	public final void update() {
		
		// Timeout: after 1200 updates with no reply, the busy flag is dropped.
		if (networkBusy) {
			networkTimer++;
			if (networkTimer > 1200) {
				networkBusy = false;
				networkTimer = 0;
			}
		}
		// A wait that has ended without success switches the text to failure, and the case 11
		// branch then returns to the menu.
		if (screenState == 11 && !networkBusy) {
			if (networkStatusText.toString().equals("联网中...")) {
				networkStatusText.delete(0, networkStatusText.length());
				networkStatusText.append("联网失败......");
			}
		}
		//非过渡动画时处理按键
		if (!initDone)
			handleInput();
		//逻辑
		switch (screenState) {
			//菜单
			case 2:
				switch (menuMode) {
					
					case 0:
						// scrollX grows by 30 per frame up to 3 text widths; with a width of 80 it
						// stops at 240, exactly where the last item's x reaches menuStartX.
						if (scrollX >= -(itemCount - 1) * itemStepX)
							scrollX = -(itemCount - 1) * itemStepX;
						else
							scrollX += 30;
						// Once all four items have arrived, the menu switches to mode 1 on an odd
						// frame, and the selected item rests at x 0.
						if (slideMask == 15 && GameCanvas.frameCounter % 2 == 1) {
							menuMode = 1;
							XMIDlet.frameInterval = 80;
							scrollX = textImageWidth >> 3;
						}
						break;
					case 1:
						switch (slideDirection) {
							case 1:
								//没到位不好改变selectedIndex
								if (scrollX >= -menuPieceWidth) {
									// Each frame moves half a piece width left and a quarter row
									// vertically; with a 10-pixel start and 120-pixel pieces,
									// scrollX runs 10, -50, -110, -170, then the selection
									// commits.
									scrollX -= (menuPieceWidth >> 1);
									scrollY -= (menuPieceHeight + itemGapY) >> 2;
								} else {
									//下滑到位，选中下一项
									selectedIndex = (selectedIndex + 1) % labelCount;
									// After the commit, the row offsets are reset so the new
									// selection is drawn at rest.
									scrollX = textImageWidth >> 3;
									slideDirection = 0;
									scrollY = 0;
								}
								break;
							case 2:
								//没到位不好改变selectedIndex
								if (scrollX >= -menuPieceWidth) {
									
									scrollX -= menuPieceWidth >> 1;//每次减去半个菜单宽度
									scrollY += (menuPieceHeight + itemGapY) >> 2;//每次移动四分之一项高
								} else {
									//上滑到位，选中上一项
									selectedIndex = (selectedIndex + labelCount - 1)
											% labelCount;
									scrollX = textImageWidth >> 3;
									slideDirection = 0;
									scrollY = 0;
								}
								break;
						}
						break;
					
					default:
						break;
				}
				break;
			case 3:
				// The counter is reset whenever the animation shows its last frame; reaching 1
				// blackens the fill, and reaching 2 moves to state 5.
				if (flashAnimation.frameIndex == (flashAnimation.animLength - 1)) {
					fillColor = 0xFFFFFFFF;
					GameCanvas.frameCounter = 0;
				}
				//动画播放到第25帧时播放声音
				if (flashAnimation.frameIndex == 25 && GameCanvas.volume != 0) {
					// Music starts on animation frame 25, but only if the user enabled sound in
					// state 6.
					GameCanvas.playMusic();
				}
				flashAnimation.update();
				if (GameCanvas.frameCounter == 1)
					fillColor = 0x00000000;
				if (GameCanvas.frameCounter == 2) {
					GameCanvas.frameCounter = 0;
					//设置渐变
					screenState = 5;
				}
				break;
			case 4:
				// fadeAlpha runs 255, 235, ..., 15, then clamps to 0 on the thirteenth frame.
				fadeAlpha -= 20;
				if (fadeAlpha <= 0) {
					fadeAlpha = 0;
					fillColor = 0x00000000;
					// After the fade, the counter is reset while above 3, so the move to state 6
					// happens exactly when it equals 3.
					if (GameCanvas.frameCounter > 3)
						GameCanvas.frameCounter = 0;
					else if (GameCanvas.frameCounter == 3) {
						screenState = 6;
						GameCanvas.frameCounter = 0;
					}
				}
				// The same alpha is copied into the blue, green and red bytes; 235 gives 0xEBEBEB,
				// a grey fading from white to black.
				fillColor = 0x0;
				for (int i = 0; i < 3; i++)
					fillColor |= fadeAlpha << i * 8;
				break;
			case 5:
				int alpha;
				// Because the new alpha is ORed in, an opaque pixel climbs 0, 1, 3, 7, 15, 31, 63,
				// 127, 255 over eight frames.
				for (int i = 0; i < fadingPixels.length; i++) {
					//当透明度小于原透明度时，透明度加1
					if ((alpha = (fadingPixels[i] & 0xFF000000) >>> 24) < (((originalPixels[i] & 0xFF000000) >>> 24))) {
						fadingPixels[i] |= (alpha + 1) << 24;
					}
				}
				// After 16 frames the animation is freed, and press-any-key takes over with input
				// enabled.
				if (GameCanvas.frameCounter > 16) {
					flashAnimation.release();
					flashAnimation = null;
					screenState = 1;
					XMIDlet.frameInterval = 80;
					initDone = false;
				}
				break;
			// Input for the sound prompt opens only after the box animation's first frames.
			case 6:
				if (GameCanvas.frameCounter > 2)
					initDone = false;
				break;
			case 10:
				// Both key pairs change the title and wrap within 0..4; listY is reset so the new
				// text starts at the top.
				if (GameCanvas.isPressed(16384)
						|| GameCanvas.isPressed(16)) {
					selectedItem--;
					if (selectedItem < 0) {
						selectedItem = 4;
					}
					listY = 150;
				} else if (GameCanvas.isPressed(32768)
						|| GameCanvas.isPressed(64)) {
					selectedItem++;
					if (selectedItem > 4) {
						selectedItem = 0;
					}
					listY = 150;
				}else if (GameCanvas.isPressed(65536)) {
					// The inner break leaves only that brand's list; brandIndex keeps its previous
					// value when nothing matches.
					for (int i = 0; i < modelsByBrand.length; i++) {
						for (int j = 0; j < modelsByBrand[i].length; j++) {
							if (XMIDlet.term
									.equals(modelsByBrand[i][j])) {
								brandIndex = i;
								break;
							}
						}
					}
					downloadApp(deviceCodes[selectedItem], brandNames[brandIndex], XMIDlet.term);
				}
				if (GameCanvas.isPressed(131072)) {
					screenState = 2;
				}
				break;
			case 11:
				// Failure text set by the timeout branch returns to the menu here.
				if (networkStatusText.toString().equals("联网失败......")) {
					screenState = 2;
				}
				// Cancelling clears the busy flag, so the next update writes the failure text and
				// leaves the page.
				if (GameCanvas.isPressed(131072)) {
					//退出联网
					networkBusy = false;
					networkTimer = 0;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Starts the flash animation with input blocked and drops the sound prompt images.
	 */
	private void enterFlashState() {
		screenState = 3;
		initDone = true;
		yesNoImage = null;
		soundInfoImage = null;
	}
	
	/**
	 * Acts on the keys for the current state. In the menu it only reacts in mode 1 with no slide
	 * running, so a new slide or selection cannot start mid-animation.
	 */
	public final void handleInput() {
		switch (screenState) {
			case 1:
				if (GameCanvas.isPressed(-1)) {
					screenState = 2;
					XMIDlet.frameInterval = 40;
				}
				break;
			case 2:
				// One key pair starts a slide to the previous label (2), the other to the next
				// label (1); update() changes selectedIndex when the slide ends.
				if (menuMode == 1)
					if (GameCanvas.isPressed(4096)
							|| GameCanvas.isPressed(4)) {
						if (slideDirection == 0)
							slideDirection = (byte) (slideDirection | 2);
					} else if (GameCanvas.isPressed(8192)
							|| GameCanvas.isPressed(256)) {
						if (slideDirection == 0)
							slideDirection = (byte) (slideDirection | 1);
					} else if (GameCanvas.isPressed(262144)
							|| GameCanvas.isPressed(32)) {
						if (slideDirection == 0){
							switch (selectedIndex) {
								case 0:
									// GameCanvas.pendingFrames picks between scene 9, which also
									// stops music, and scene 11.
									if(GameCanvas.pendingFrames<3) {
										GameCanvas.level = 0;
										GameCanvas.changeScene(9);
										//停止音乐
										if (GameCanvas.music != null)
											GameCanvas.music.stop();
										return;
									}else {
										GameCanvas.changeScene(11);
										break;
									}
								case 1:
									GameCanvas.changeScene(13);
									break;
								case 2:
									XMIDlet.instance.openUrl(XMIDlet.qqLink);
									break;
								case 3:// 论坛
									XMIDlet.forum.openForum();
									break;
								case 4:// 联网获取排行榜
									// Page 11 waits for the request; this object receives the
									// reply through a(), and update() handles the timeout.
									screenState = 11;
									networkBusy = true;
									networkStatusText.delete(0, networkStatusText.length());
									networkStatusText.append("联网中...");
									XMIDlet.forum.requestInfo(GameCanvas.rowCount,GameCanvas.gridSize, this);
									break;
								case 5:
									GameCanvas.changeScene(8);
									break;
								case 6:
									GameCanvas.changeScene(3);
									break;
								case 7:
									GameCanvas.changeScene(4);
									break;
								case 8:// 推荐游戏下载页面
									screenState = 10;
									listY = 150;
									// Loads previews /tui/0.png to /tui/4.png; a failed load
									// leaves that slot null, and drawDevicePage uses the text-only
									// layout for it.
									for (int i = 0; i < previewImages.length; i++) {
										try {
											previewImages[i] = Image.createImage("/tui/"+i+".png");
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									break;
								// Opens the exit prompt and wraps XMIDlet.qqLink at 220 pixels
								// into wrappedTextLines.
								case 9:// 退出游戏
									screenState = 7;
									GameCanvas.midiBlocked = true;
									wrappedTextLines = FontHolder.wrapText(
											XMIDlet.qqLink, 220);
									break;
							}
							menuActive = false;
							if(screenState==7||selectedIndex==2){
								menuActive = true;
							}
						}
					}
				break;
			case 6:
				// Both answers start the flash animation; one sets volume 0, the other sets 100
				// and creates the logo MIDI player if none exists.
				if (GameCanvas.isPressed(131072)) {
					enterFlashState();
					GameCanvas.volume = 0;
				} else if (GameCanvas.isPressed(65536)) {
					enterFlashState();
					GameCanvas.volume = 100;
					if (GameCanvas.music == null) {
						GameCanvas.music = new MidiPlayer((new StringBuffer())
								.append(GameCanvas.midDir).append("logo.mid")
								.toString(), "audio/midi", -1, 0);
					}
				}
				break;
			// One key returns to the menu; the other stops any music and shuts the application
			// down.
			case 7:
				if(GameCanvas.isPressed(131072)){
					// The logo tune has played on through the prompt, so it is dropped only where a
					// new one starts.
					if (!GameCanvas.midiBlocked) {
						GameCanvas.music=null;
						GameCanvas.playMusic();
					}
					screenState = 2;
				}else if(GameCanvas.isPressed(65536)){
					if (GameCanvas.music != null)
					{
						GameCanvas.music.stop();
						GameCanvas.volume = 0;
					}
					XMIDlet.instance.destroyApp(false);
				}
				break;
			case 8:
				if (GameCanvas.isPressed(65536)) {
						XMIDlet.forum.enterChallenge(GameCanvas.rowCount,GameCanvas.gridSize);
				}
				if (GameCanvas.isPressed(131072)) {
					screenState = 2;
			
				} else if (GameCanvas.isPressed(8192)) {
					// Scrolling down is allowed while the offset is above 320 - (rows + 7) *
					// pitch; with 20 rows and a 16-pixel pitch it stops at -112.
					if (listScrollY > -(rankings.length + 7)
							* (smallFont.getHeight() + 2) + 320)
						listScrollY -= smallFont.getHeight() + 2;
				} else if (GameCanvas.isPressed(4096)) {
					// Scrolling up stops at 0, where the first row sits at the top of the list.
					if (listScrollY < 0)
						listScrollY += smallFont.getHeight() + 2;
				}
				break;
		}
	}
	
	/**
	 * Each record in the result is split on "#|" into rows, then each row on '|' into score (index
	 * 0) and name (index 1). The page only changes to the rankings if it is still showing
	 * "connecting". A successful reply ends the wait; on failure nothing changes, and the timeout
	 * in update() ends it.
	 */
	public void a(boolean success) {
		if (success) {
			String[] records = SmsSender.splitByString(
					XMIDlet.forum
							.getResult()[1],
					"#|");
			rankings = null;
			rankings = new String[records.length][2];
			for (int i = 0; i < records.length; i++) {
				// Each row is replaced by its split result, so its length follows the record
				// rather than the allocated 2.
				rankings[i] = SmsSender.splitByChar(records[i], '|');
			}
			// The reply switches to the ranking page only if page 11 is still showing, so a late
			// reply does not pull the user away from another page.
			if (screenState == 11) {
				screenState = 8;
			}
			networkBusy = false;
			networkTimer = 0;
		}
	}
	
}
