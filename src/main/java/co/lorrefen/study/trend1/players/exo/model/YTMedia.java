package co.lorrefen.study.trend1.players.exo.model;

/**
 * One stream of a video as the video service lists it (an entry of "formats" or
 * "adaptiveFormats"): its quality label, height and URL.
 */
public class YTMedia {

    private String qualityLabel;
    private int height;
    private String url;

    public String getQualityLabel() {
        return qualityLabel;
    }

    public void setQualityLabel(String qualityLabel) {
        this.qualityLabel = qualityLabel;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
