package co.lorrefen.study.trend1.application;

/**
 * Details of an extracted video, handed to the extractor's listener. No caller reads any yet.
 */
public class YoutubeMeta {
}
