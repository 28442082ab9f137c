package unnamed;

/**
 * 界面文字。
 */
public final class TextResources {

    /** 关于页（场景 4）的文字，'\n' 换行。 */
    static final String aboutText = "本游戏为节奏音乐游戏。\n\n"
            + "音符随音乐从舞台上方落下，在音符落到音符框时按下相应的按键即可演奏，"
            + "按得越准得分越高，连击越多越精彩。\n\n"
            + "能量攒满后可施放超必杀，主角升级后必杀也随之增强。\n\n"
            + "游戏共有十首歌曲，可选三键或五键模式。\n\n"
            + "版本：1.0";
}
