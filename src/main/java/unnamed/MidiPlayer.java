/*
 * Wraps one MMAPI Player built from a class resource. The constructor realizes the player, sets
 * its loop count and prefetches it. Every other method forwards to the player inside a try that
 * drops any exception. If creation failed, player stays null and the calls' NullPointerException
 * is caught, so they simply return; isPlaying reports false.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器：从资源创建 Player 并预取。
 * 没有声音设备时不抛异常，各方法照常返回。
 */
public final class MidiPlayer {

    public Player player;

    /**
     * @param resource    资源路径，如 /mid_240/logo.mid
     * @param contentType 如 audio/midi
     * @param loopCount   播放次数，-1 为循环（片头音乐），1 为播放一遍（歌曲）
     * @param unused      各调用处均传 0，不使用
     */
    public MidiPlayer(String resource, String contentType, int loopCount, int unused) {
        try {
            // setLoopCount is called before the player starts, since MMAPI rejects it in the
            // STARTED state. Prefetching readies the data so the first start is quicker.
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), contentType);
            player.realize();
            player.setLoopCount(loopCount);
            player.prefetch();
        } catch (Exception ex) {
            // On failure only the resource path followed by "!!" is printed.
            System.out.println(new StringBuffer().append(resource).append("!!").toString());
        }
    }

    /** 开始播放（已在播放时不做任何事）。 */
    public void play() {
        try {
            // Checking the state first keeps start from being reissued on a running player.
            if (!isPlaying()) {
                player.start();
            }
        } catch (Exception ex) {
        }
    }

    /** 停止播放并回到开头。 */
    public void stop() {
        try {
            // Pausing first and then rewinding the media time to 0 makes the next play begin from
            // the start.
            pause();
            player.setMediaTime(0);
        } catch (Exception ex) {
        }
    }

    /** 暂停播放，保留当前位置。 */
    public void pause() {
        try {
            if (isPlaying()) {
                player.stop();
            }
        } catch (Exception ex) {
        }
    }

    /** 设置音量 0~100。 */
    public void setVolume(int level) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception ex) {
        }
    }

    /** 静音或取消静音。 */
    public void setMuted(boolean muted) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setMute(muted);
        } catch (Exception ex) {
        }
    }

    /** 是否正在播放。 */
    public boolean isPlaying() {
        // Only STARTED counts as playing. A paused, prefetched or closed player returns false.
        return player != null && player.getState() == Player.STARTED;
    }

    /** 释放播放器占用的设备资源。 */
    public void deallocate() {
        try {
            player.deallocate();
        } catch (Exception ex) {
        }
    }

    /** 关闭播放器。 */
    public void close() {
        try {
            player.close();
        } catch (Exception ex) {
        }
    }
}
