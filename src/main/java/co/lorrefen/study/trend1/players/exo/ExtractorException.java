package co.lorrefen.study.trend1.players.exo;

/**
 * Why a stream extraction failed: the video service's reason, or the failed call's message.
 */
public class ExtractorException extends Exception {

    public ExtractorException(String message) {
        super(message);
    }
}
