/*
 * Lets the player set GameCanvas.volume from 0 to 100 in steps of 10, then leave the screen. The
 * constructor loads every image from the menu pack. update reads held keys, so a volume key kept
 * down changes the level on each update. paint2 draws the level as a clipped bar with animated
 * arrows. Leaving goes through GameCanvas.changeScene, whose switch later calls release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundSettingsScreen implements Layout {
    Image background;
    Image speakerImage;
    int speakerHalfWidth;
    int speakerHeight;
    Image volumeImage;
    int volumeWidth;
    int volumeHalfHeight;
    Image soundImage;
    int soundWidth;
    int soundHeight;
    Image titleImage;
    int titleWidth;
    int titleRowHeight;
    Image arrowImage;
    int arrowFrameWidth;
    int arrowHeight;
    /**
     * Makes the first update after construction do nothing.
     */
    boolean skipFirstUpdate;

    public SoundSettingsScreen() {
        GameCanvas.inputEnabled = true;
        GameCanvas.frameCounter = 0;
        this.skipFirstUpdate = true;
        this.loadImages();
        GameCanvas.paintEnabled = true;
    }

    private void loadImages() {
        ResourcePack pakLoader = new ResourcePack("/pak_240/menu.pak");
        this.background = pakLoader.getImage("/background.png");
        this.speakerImage = pakLoader.getImage("/speaker.png");
        // speakerImage holds two frames side by side: 0 while sound is on, 1 when muted.
        this.speakerHalfWidth = this.speakerImage.getWidth() >> 1;
        this.speakerHeight = this.speakerImage.getHeight();
        this.volumeImage = pakLoader.getImage("/volume.png");
        this.volumeWidth = this.volumeImage.getWidth();
        // volumeImage stacks two rows, the empty bar on top and the filled bar below.
        this.volumeHalfHeight = this.volumeImage.getHeight() >> 1;
        this.soundImage = pakLoader.getImage("/sound.png");
        this.soundWidth = this.soundImage.getWidth();
        this.soundHeight = this.soundImage.getHeight();
        this.titleImage = pakLoader.getImage("/title.png");
        this.titleWidth = this.titleImage.getWidth();
        this.titleRowHeight = this.titleImage.getHeight() / 3;
        this.arrowImage = pakLoader.getImage("/selectmodearrow.png");
        // The arrow image holds four frames side by side, cycled by frameCounter.
        this.arrowFrameWidth = this.arrowImage.getWidth() >> 2;
        this.arrowHeight = this.arrowImage.getHeight();
        pakLoader = null;
    }

    public final void update() {
        if (this.skipFirstUpdate) {
            this.skipFirstUpdate = false;
        } else {
            // Key code -3 or '4' lowers the volume by 10, clamped at 0; key code -4 or '6' raises
            // it by 10, clamped at 100, so 100 + 10 stays 100.
            if (GameCanvas.isHeld(16384) || GameCanvas.isHeld(16)) {
                GameCanvas.volume = GameCanvas.volume - 10 < 0 ? 0 : GameCanvas.volume - 10;
                if (GameCanvas.music != null) {
                    GameCanvas.music.setVolume(GameCanvas.volume);
                }
            } else if (GameCanvas.isHeld(32768) || GameCanvas.isHeld(64)) {
                GameCanvas.volume = GameCanvas.volume + 10 > 100 ? 100 : GameCanvas.volume + 10;
                // Raising also calls playMusic unless returnToMenu is set.
                if (!GameCanvas.returnToMenu) {
                    GameCanvas.playMusic();
                }

                if (GameCanvas.music != null) {
                    GameCanvas.music.setVolume(GameCanvas.volume);
                }
            } else if (GameCanvas.isHeld(65536) || GameCanvas.isHeld(32) || GameCanvas.isHeld(262144)) {
                if (GameCanvas.returnToMenu) {
                    GameCanvas.changeScene(6);
                } else {
                    GameCanvas.changeScene(14);
                    if (!GameCanvas.returnToMenu) {
                        GameCanvas.playMusic();
                    }
                }
            }

        }
    }

    public final void paint2(Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, 0);
        GraphicsUtil.drawTile(graphics, this.titleImage, 5, 7, 1, this.titleWidth, this.titleRowHeight);
        int soundX = 40;
        int soundY = 100;
        int speakerX = soundX + 10;
        int speakerY = soundY + this.soundHeight + 20 + (this.volumeHalfHeight - this.speakerHeight >> 1);
        int barY = soundY + this.soundHeight + 20;
        graphics.drawImage(this.soundImage, soundX, soundY, 0);
        if (GameCanvas.volume == 0) {
            GraphicsUtil.drawTile(graphics, this.speakerImage, speakerX, speakerY, 1, this.speakerHalfWidth, this.speakerHeight);
            GraphicsUtil.drawTile(graphics, this.volumeImage, speakerX + this.speakerHalfWidth + 15, barY, 0, this.volumeWidth, this.volumeHalfHeight);
        } else {
            GraphicsUtil.drawTile(graphics, this.speakerImage, speakerX, speakerY, 0, this.speakerHalfWidth, this.speakerHeight);
            GraphicsUtil.drawTile(graphics, this.volumeImage, speakerX + this.speakerHalfWidth + 15, barY, 0, this.volumeWidth, this.volumeHalfHeight);
            // Reveal the filled half of the volume bar up to the current volume
            graphics.setClip(speakerX + this.speakerHalfWidth + 15, barY, GameCanvas.volume, this.volumeHalfHeight);
            // Drawing the whole image half its height higher puts the filled row at barY, and the
            // clip shows only volume pixels of it; at volume 50 the first 50 pixels are filled.
            graphics.drawImage(this.volumeImage, speakerX + this.speakerHalfWidth + 15, barY - this.volumeHalfHeight, 0);
            graphics.setClip(0, 0, 240, 320);
        }

        // The arrows appear only when screenReady is set, that is, after the fade ends. The left
        // copy uses a BOUNCE phase three steps later and is clipped to a 50-pixel strip.
        if (GameCanvas.screenReady) {
            GraphicsUtil.drawTileClipped(graphics, this.arrowImage, speakerX + this.speakerHalfWidth + 15 + this.volumeWidth + 10 + GameCanvas.BOUNCE[GameCanvas.frameCounter % GameCanvas.BOUNCE.length], barY + 20, GameCanvas.frameCounter % 4, this.arrowFrameWidth, this.arrowHeight);
            graphics.setClip(speakerX - 40, barY + 20, 50, this.arrowHeight);
            GraphicsUtil.drawRegionSafe(graphics, this.arrowImage, this.arrowFrameWidth * (GameCanvas.frameCounter % 4), 0, this.arrowFrameWidth, this.arrowHeight, 2, speakerX - 28 + GameCanvas.BOUNCE[(GameCanvas.frameCounter + 3) % GameCanvas.BOUNCE.length], barY + 20);
            GameCanvas.drawButtons(graphics, 2, -1);
        }

    }

    /**
     * Drops the image references so they can be collected once the screen is replaced.
     */
    public void release() {
        this.speakerImage = null;
        this.volumeImage = null;
        this.soundImage = null;
        this.titleImage = null;
        this.arrowImage = null;
    }
}
