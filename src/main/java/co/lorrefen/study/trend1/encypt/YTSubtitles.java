package co.lorrefen.study.trend1.encypt;

/**
 * A subtitle track of a video. The video service lists none, so the extractor always hands over
 * an empty list of these.
 */
public class YTSubtitles {
}
