/*
 * Orders media by ascending height: a negative result puts the shorter item first.
 */
package co.lorrefen.study.trend1.adapter;

import co.lorrefen.study.trend1.players.exo.model.YTMedia;

import java.util.Comparator;

public class SortByHeight implements Comparator<YTMedia> {
    @Override
    public int compare(YTMedia o1, YTMedia o2) {
        return (o1.getHeight()-o2.getHeight());
    }
}
