package co.lorrefen.study.trend1;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the PDF of the "pdf" extra (a server URL or a local file path): its pages are rendered off
 * the main thread and shown one under another as they come.
 */
public class PDF_View extends MenuActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout pagesLayout;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_pdf_view);
        setTitle("PDF");
        showBackButton();
        pagesLayout = findViewById(R.id.pagesLayout);
        progressBar = findViewById(R.id.progressBar);

        final String pdf = getIntent().getStringExtra("pdf");
        PDFBoxResourceLoader.init(getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = pdf.startsWith("http") ? new URL(pdf).openStream() : new FileInputStream(pdf);
                     PDDocument document = PDDocument.load(in)) {
                    PDFRenderer renderer = new PDFRenderer(document);
                    for (int i = 0; i < document.getNumberOfPages() && !isFinishing(); i++) {
                        show(renderer.renderImage(i, 1.5f));
                    }
                } catch (Throwable e) {
                    // Also a page too big for memory: the pages shown so far stay.
                    e.printStackTrace();
                }
                show(null);
            }
        }).start();
    }

    /**
     * Adds a page on the main thread; null marks the end, and with no page shown the PDF could not
     * be opened.
     */
    private void show(final Bitmap page) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (page != null) {
                    ImageView imageView = new ImageView(context);
                    imageView.setAdjustViewBounds(true);
                    imageView.setPadding(0, 0, 0, 8);
                    imageView.setImageBitmap(page);
                    pagesLayout.addView(imageView);
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (pagesLayout.getChildCount() == 0) {
                        showToast("Unable to open the PDF");
                    }
                }
            }
        });
    }
}
