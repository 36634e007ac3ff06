/*
 * Stand-in for the platform's PDF renderer, which the test host lacks, as a Robolectric shadow of
 * PdfDocument that a test names in its @Config: each page is a bitmap canvas that keeps the text
 * drawn on it, and writeTo writes that text, one drawn run a line and a form feed after each page,
 * so a test can read back what the export put on its pages.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.PageInfo> mPages = new ArrayList<>();
    private final StringBuilder mText = new StringBuilder();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                mText.append(text).append('\n');
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                mText.append(text, start, end).append('\n');
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                mText.append(text, start, end).append('\n');
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                mText.append(text, index, count).append('\n');
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                    float x, float y, boolean isRtl, Paint paint) {
                mText.append(text, start, end).append('\n');
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                    float x, float y, boolean isRtl, Paint paint) {
                mText.append(text, index, count).append('\n');
            }
        };
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        mPages.add(page.getInfo());
        mText.append('\f');
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(mPages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        out.write(mText.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected void close() {
    }
}
