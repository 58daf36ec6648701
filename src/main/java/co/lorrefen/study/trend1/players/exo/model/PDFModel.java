package co.lorrefen.study.trend1.players.exo.model;

import co.lorrefen.study.trend1.sqlite.model.VideoModel;

/**
 * A PDF download record kept by DatabaseHelper; PDF rows have the same columns as video rows.
 */
public class PDFModel extends VideoModel {
}
