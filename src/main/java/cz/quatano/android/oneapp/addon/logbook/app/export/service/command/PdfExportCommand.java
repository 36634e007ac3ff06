/*
 * Renders a list of logbook drives as a paginated landscape PDF table, optionally followed by one
 * page per photo, and writes it into the logbook folder. Both export entry points share the same
 * path: convert drives, build the table, optionally add photo pages, then save. Column widths are
 * found before any row is drawn, because header height, row heights and cell positions all depend
 * on the width stored in each Column. When the table is too wide for the page, the width pass can
 * shrink both text paints. Every later measurement and draw call must therefore reuse the same
 * paint objects.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.service.command;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.squareup.picasso.Picasso;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DriveDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DrivesDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ExportResult;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.UnitsDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.csv.Drive;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

import timber.log.Timber;

/**
 * Reuses the drive conversion and folder handling of the CSV command, but lays the rows out as
 * drawn table cells instead of text lines.
 */
public class PdfExportCommand extends CSVExportCommand {

    /**
     * File extension.
     */
    private static final String FILE_EXTENSION = "pdf";

    /**
     * Text font size.
     */
    private static final int DEFAULT_TEXT_SIZE = 11;

    /**
     * Cell padding.
     */
    private static final int CELL_VERTICAL_PADDING = 5;

    /**
     * Page padding.
     */
    private static final int PAGE_PADDING = 20;

    /**
     * Border width.
     */
    private static final int BORDER_WIDTH = 1;

    /**
     * Page height.
     */
    private static final int PAGE_HEIGHT = 595;

    /**
     * Page width.
     */
    private static final int PAGE_WIDTH = 842;

    /**
     * Returns null when the drives cannot be converted or the file cannot be written.
     */
    @Override
    public ExportResult executeOverviewExport(@NonNull Application application, @NonNull DrivesDO drivesDO, boolean includePhotos) {
        ExportResult file = null;
        // A null list ends the export before any PdfDocument is created, so no document is left
        // open.
        List<Drive> drives = convertToDrives(drivesDO, application);
        if (drives != null) {
            PdfDocument pdfDocument = createPdf(application, drives, getOverviewColumns(application, drivesDO.units));
            // Photo pages are added after the table pages are finished, so they always follow the
            // whole table.
            if (includePhotos) {
                appendPhotos(application, pdfDocument, drivesDO);
            }
            file = saveDocument(application, pdfDocument, "overview");
        }
        return file;
    }

    /**
     * Same flow as the overview export, with the wider detail column set and "detail" as the file
     * type.
     */
    @Override
    public ExportResult executeDetailExport(@NonNull Application application, @NonNull DrivesDO drivesDO, boolean includePhotos) {
        ExportResult file = null;
        List<Drive> drives = convertToDrives(drivesDO, application);
        if (drives != null) {
            PdfDocument pdfDocument = createPdf(application, drives, getDetailColumns(application, drivesDO.units));
            if (includePhotos) {
                appendPhotos(application, pdfDocument, drivesDO);
            }
            file = saveDocument(application, pdfDocument, "detail");
        }
        return file;
    }

    /**
     * Starts a new page with the fixed landscape size, because the width constant is larger than
     * the height constant.
     */
    private PdfDocument.Page createPage(PdfDocument pdfDocument) {
        // getPages() counts only finished pages, so the current page must be finished before the
        // next one is started, or page numbers would repeat.
        PdfDocument.PageInfo.Builder builder = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pdfDocument.getPages().size() + 1);
        return pdfDocument.startPage(builder.create());
    }

    /**
     * Always closes the document, whether or not a folder or output file is available. Returns a
     * result only if the written file actually exists.
     */
    @Nullable
    private ExportResult saveDocument(Application application, PdfDocument pdfDocument, String type) {
        File logbookFolder = getLogbookFolder(application);
        File outputFile = null;
        // Earlier exports in the folder are deleted before writing, so the folder holds at most
        // the newest export.
        if (logbookFolder != null) {
            // delete old files
            deleteContents(logbookFolder);
            // create new file
            outputFile = getOutputFile(logbookFolder, type, FILE_EXTENSION);
            if (outputFile != null) {
                // The stream is closed in the finally block even if writeTo fails. The IOException
                // is still caught below.
                try {
                    // write data to file
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        pdfDocument.writeTo(fos);
                    } finally {
                        MiscUtils.closeStream(fos);
                    }

                } catch (IOException ex) {
                    // A failed write may leave a partial file behind, so the folder is emptied
                    // again and the result becomes null.
                    deleteContents(logbookFolder);
                    outputFile = null;
                }
            }
            // close document
            pdfDocument.close();
        } else {
            // close document
            pdfDocument.close();
        }
        // return result
        return outputFile != null && outputFile.exists() ? new ExportResult(outputFile, ELogbookExportFormat.PDF) : null;
    }

    /**
     * Returns a document whose pages are all finished, ready for photo pages or writing. The
     * caller owns it and must close it.
     */
    private PdfDocument createPdf(Context context, List<Drive> drives, Column[] columns) {
        // border pain
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH);
        borderPaint.setColor(Color.rgb(175, 205, 146));

        // header background pain
        Paint headerBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerBackgroundPaint.setStyle(Paint.Style.FILL);
        headerBackgroundPaint.setColor(Color.rgb(126, 170, 85));

        // header text paint
        TextPaint headerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        headerTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        headerTextPaint.setColor(Color.WHITE);
        headerTextPaint.setTypeface(Fonts.getTypeface(context, Fonts.BOLD(context)));
        headerTextPaint.setTextSize(DEFAULT_TEXT_SIZE);

        // text paint
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Fonts.getTypeface(context, Fonts.MEDIUM(context)));
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);

        // line paint
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.rgb(228, 238, 220));

        // create new document
        PdfDocument pdfDoc = new PdfDocument();
        // The first canvas is needed before layout, because the available table width is taken
        // from the canvas width.
        PdfDocument.Page page = createPage(pdfDoc);
        Canvas canvas = page.getCanvas();

        // calculate column widths
        float tableWidth = resolveColumnWidth(textPaint, headerTextPaint, canvas.getWidth() - 2 * PAGE_PADDING - ((columns.length + 1) * 1) - (columns.length + 1) * CELL_VERTICAL_PADDING, drives, columns);
        // The border and gap units removed above are added back, so the value becomes the full
        // outer width of the drawn table.
        tableWidth += (columns.length + 1) * CELL_VERTICAL_PADDING + (columns.length + 1) * 1;
        // Header height uses the resolved widths and the header paint, which may have been shrunk
        // during width resolution. The extra 2 units keep text off the row border.
        float lineHeight = getHeaderLineHeight(columns, headerTextPaint) + 2;

        // draw header background
        canvas.drawRect(PAGE_PADDING, PAGE_PADDING, PAGE_PADDING + tableWidth, PAGE_PADDING + lineHeight, headerBackgroundPaint);
        canvas.drawRect(PAGE_PADDING, PAGE_PADDING, PAGE_PADDING + tableWidth, PAGE_PADDING + lineHeight, borderPaint);

        // draw header values
        float currentWidth = PAGE_PADDING + CELL_VERTICAL_PADDING + BORDER_WIDTH;
        // Each title is wrapped and centred within its column width. The canvas is translated to
        // the cell origin and restored afterwards, so later draws keep page coordinates.
        for (Column column : columns) {
            // draw
            StaticLayout nameLayout = new StaticLayout(column.mTitle, headerTextPaint, (int) column.mWidth, Layout.Alignment.ALIGN_CENTER, 1, 1, true);
            canvas.save();
            canvas.translate(currentWidth, PAGE_PADDING);
            nameLayout.draw(canvas);
            canvas.restore();
            // next step
            currentWidth += column.mWidth + BORDER_WIDTH + CELL_VERTICAL_PADDING;
        }
        // At this point lineHeight still holds the header height, so the first loop pass moves the
        // cursor just below the header.
        float currentHeight = PAGE_PADDING;

        // print all drive values
        for (int i = 0; i < drives.size(); i++) {
            // move below the previous line
            currentHeight += lineHeight;
            // lineHeight is added to the cursor before being recomputed. The cursor therefore
            // advances by the previous row's height, and the new value sizes the current row.
            Drive drive = drives.get(i);
            // The row height is that of the tallest wrapped cell in the row. Measuring with the
            // same paint and widths as the drawing below keeps rows from overlapping.
            lineHeight = getLineHeight(drive, columns, textPaint) + 2;
            // A row that would reach past the bottom margin is moved whole to a new page. The
            // header row is drawn only on the first page, so continuation pages start directly
            // with data rows.
            if (currentHeight + lineHeight > canvas.getHeight() - (2 * PAGE_PADDING)) {
                // add new page
                pdfDoc.finishPage(page);
                page = createPage(pdfDoc);
                canvas = page.getCanvas();
                // The cursor returns to the top margin, and the current row is drawn there.
                currentHeight = PAGE_PADDING;
            }

            // draw even line background
            if (i % 2 == 0) {
                // Stripes follow the overall drive index, not the row position on the page, so
                // alternation continues across page breaks.
                canvas.drawRect(PAGE_PADDING, currentHeight, PAGE_PADDING + tableWidth, currentHeight + lineHeight, linePaint);
            }

            // draw border
            canvas.drawRect(PAGE_PADDING, currentHeight, PAGE_PADDING + tableWidth, currentHeight + lineHeight, borderPaint);

            // print line
            currentWidth = PAGE_PADDING + CELL_VERTICAL_PADDING + BORDER_WIDTH;
            // Cells start 26 units from the page edge (margin 20, gap 5, border 1). Each column
            // then moves the x position by its width plus 6, matching the spacing reserved in the
            // table width.
            for (Column column : columns) {
                // get value
                String value = column.mValueExtractor.call(drive);
                // A missing value is drawn as an empty cell, so the column still advances and
                // alignment holds.
                if (value == null) {
                    value = "";
                }
                // draw
                StaticLayout valueLayout = new StaticLayout(value, textPaint, (int) column.mWidth, column.mTextAlign, 1, 1, true);
                canvas.save();
                canvas.translate(currentWidth, currentHeight);
                valueLayout.draw(canvas);
                canvas.restore();
                // next step
                currentWidth += column.mWidth + BORDER_WIDTH + CELL_VERTICAL_PADDING;
            }
        }

        // save and return result
        pdfDoc.finishPage(page);
        // The last page is finished just before returning. Callers may start new pages on the
        // returned document.
        return pdfDoc;
    }

    /**
     * Sets mWidth on every column and returns the sum of those widths, without borders or gaps.
     * Three cases apply: all columns at maximum when everything fits, stretchable columns squeezed
     * toward their minimum when it does not, and smaller text when even the minimums do not fit.
     */
    private float resolveColumnWidth(TextPaint textPaint, TextPaint headerPaint, float maxTableWidth, List<Drive> drives, Column[] columns) {
        float tableWidth = 0;
        float minTableWidth = 0;
        float maxTableContentWidth = 0;
        // Recomputes minimum and maximum widths with the current text sizes. This is why each
        // recursive call after a text-size change remeasures everything.
        for (Column column : columns) {
            column.computeColumnMinMax(drives, textPaint, headerPaint);
            minTableWidth += column.mMinWidth;
            maxTableContentWidth += column.mMaxWidth;
        }

        // resolve column widths
        if (maxTableWidth < minTableWidth) {
            // Both paints shrink together by one unit and the whole width calculation repeats. The
            // paints are the caller's objects, so the smaller size also applies to all later
            // drawing.
            float newTextSize = textPaint.getTextSize() - 1;
            // Shrinking stops at size 1. Below that, columns keep their minimum widths even though
            // the table then runs past the available width.
            if (newTextSize > 0) {
                // make text smaller
                textPaint.setTextSize(newTextSize);
                headerPaint.setTextSize(newTextSize);
                tableWidth = resolveColumnWidth(textPaint, headerPaint, maxTableWidth, drives, columns);
            } else {
                // full size needed
                for (Column column : columns) {
                    // Here the returned width is larger than the available width, and the table
                    // extends into the right margin or beyond.
                    column.mWidth = column.mMinWidth;
                    tableWidth += column.mWidth;
                }
            }
        } else if (maxTableWidth > maxTableContentWidth) {
            // everything fits fully
            for (Column column : columns) {
                // Every column is laid out without wrapping, and the table may be narrower than
                // the available width.
                column.mWidth = column.mMaxWidth;
                tableWidth += column.mWidth;
            }
        } else {
            // optimize size
            List<Column> optimizedColumns = new ArrayList<>();
            // add columns with static size
            for (Column column : columns) {
                // Non-stretch columns always end with equal minimum and maximum widths, so giving
                // them the maximum uses none of the space shared out below.
                if (column.mStretch) {
                    optimizedColumns.add(column);
                } else {
                    column.mWidth = column.mMaxWidth;
                    tableWidth += column.mWidth;
                }
            }
            // Columns are ordered by their slack (maximum minus minimum), smallest first. Columns
            // that need little extra space are settled first, and their unused share passes to
            // wider columns.
            Collections.sort(optimizedColumns, (c1, c2) -> Float.compare(c1.mMaxWidth - c1.mMinWidth, c2.mMaxWidth - c2.mMinWidth));
            // compute widths
            float remainderSpace = maxTableWidth - minTableWidth;
            // The space left after all minimums is first split equally among the stretchable
            // columns.
            float partialSpace = remainderSpace / optimizedColumns.size();
            // compute optimal widths of stretchable columns
            for (int i = 0; i < optimizedColumns.size(); i++) {
                Column column = optimizedColumns.get(i);
                float columnSizeFreeSpace = column.mMaxWidth - column.mMinWidth;
                // Example: 100 units spare and two stretchable columns with slack 20 and 150 give
                // a share of 50. The first column reaches its maximum using 20. The remaining 80
                // then goes entirely to the second column, which gets its minimum plus 80.
                if (columnSizeFreeSpace < partialSpace) {
                    // set max value if necessary
                    column.mWidth = column.mMaxWidth;
                    tableWidth += column.mWidth;
                    // compute new free space
                    remainderSpace -= columnSizeFreeSpace;
                    // The space the column did not use is shared again among the columns still to
                    // be sized.
                    partialSpace = remainderSpace / (optimizedColumns.size() - (i + 1));
                } else {
                    // set part of max value
                    column.mWidth = column.mMinWidth + partialSpace;
                    // Once a column takes the share, later columns have at least as much slack,
                    // because the list is sorted. They also take the same share, and the whole
                    // spare space is used.
                    tableWidth += column.mWidth;
                }
            }
        }
        return tableWidth;
    }

    /**
     * Eleven columns. Only the two address columns may wrap. Right-aligned columns hold time and
     * odometer values.
     */
    private Column[] getOverviewColumns(Context context, UnitsDO units) {
        // columns to print
        return new Column[]{
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_start_date), drive -> drive.startDate),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_end_date), drive -> drive.endDate),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_start), drive -> drive.startTime),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_end), drive -> drive.endTime),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_main_total_time), drive -> drive.totalDriveTime),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_car_name), drive -> drive.carName),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_drive_type), drive -> drive.driveType),
                new Column(Layout.Alignment.ALIGN_NORMAL, true, context.getString(R.string.logbook_exp_header_start_address), drive -> drive.startAddress),
                new Column(Layout.Alignment.ALIGN_NORMAL, true, context.getString(R.string.logbook_exp_header_end_address), drive -> drive.endAddress),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_odometer_start, units.distanceUnit), drive -> drive.odometerStart),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_odometer_end, units.distanceUnit), drive -> drive.odometerEnd)
        };
    }

    /**
     * Twenty-two columns. The address, GPS and comment columns may wrap, and all other columns
     * keep their widest value on one line.
     */
    private Column[] getDetailColumns(Context context, UnitsDO units) {
        // columns to print
        return new Column[]{
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_start_date), drive -> drive.startDate),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_end_date), drive -> drive.endDate),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_start), drive -> drive.startTime),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_end), drive -> drive.endTime),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_main_total_time), drive -> drive.totalDriveTime),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_main_drive_time), drive -> drive.driveTime),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_car_name), drive -> drive.carName),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_log_car_type), drive -> drive.carType),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_drive_type), drive -> drive.driveType),
                new Column(Layout.Alignment.ALIGN_NORMAL, true, context.getString(R.string.logbook_exp_header_start_address), drive -> drive.startAddress),
                new Column(Layout.Alignment.ALIGN_CENTER, true, context.getString(R.string.logbook_exp_header_start_address_gps), drive -> drive.startLocation),
                new Column(Layout.Alignment.ALIGN_NORMAL, true, context.getString(R.string.logbook_exp_header_end_address), drive -> drive.endAddress),
                new Column(Layout.Alignment.ALIGN_CENTER, true, context.getString(R.string.logbook_exp_header_end_address_gps), drive -> drive.endLocation),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_distance, units.distanceUnit), drive -> drive.distance),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_drive_cost, units.currency), drive -> drive.cost),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_average_consumption, units.consumption), drive -> drive.averageConsumption),
                new Column(Layout.Alignment.ALIGN_CENTER, false, context.getString(R.string.logbook_exp_header_refuelling), drive -> drive.refuelling),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_efficiency), drive -> drive.ecoScore),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_odometer_start, units.distanceUnit), drive -> drive.odometerStart),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_odometer_end, units.distanceUnit), drive -> drive.odometerEnd),
                new Column(Layout.Alignment.ALIGN_OPPOSITE, false, context.getString(R.string.logbook_exp_header_expenses, units.currency), drive -> drive.expenses),
                new Column(Layout.Alignment.ALIGN_NORMAL, true, context.getString(R.string.logbook_comments), drive -> drive.comment)
        };
    }

    /**
     * Builds the same layouts as the drawing code, using each column's resolved width and
     * alignment, and returns the tallest layout height.
     */
    private float getLineHeight(Drive drive, Column[] columns, TextPaint textPaint) {
        float maxHeight = 0;
        for (Column column : columns) {
            // resolve value
            String value = column.mValueExtractor.call(drive);
            if (value == null) {
                value = "";
            }
            // get height
            StaticLayout layout = new StaticLayout(value, textPaint, (int) column.mWidth, column.mTextAlign, 1, 1, true);
            // The layout width is the column width truncated to an int, exactly as when the cell
            // is drawn, so measured and drawn heights match.
            maxHeight = Math.max(maxHeight, layout.getHeight());
        }
        return maxHeight;
    }

    /**
     * Gives the header row height for the given paint, which should be the header paint used for
     * drawing titles.
     */
    private float getHeaderLineHeight(Column[] columns, TextPaint textPaint) {
        float maxHeight = 0;
        for (Column column : columns) {
            // get height
            StaticLayout layout = new StaticLayout(column.mTitle, textPaint, (int) column.mWidth, Layout.Alignment.ALIGN_CENTER, 1, 1, true);
            maxHeight = Math.max(maxHeight, layout.getHeight());
        }
        return maxHeight;
    }

    /**
     * Adds a separate page for each photo that exists and loads, in drive order and then photo
     * order. Missing or unreadable files are skipped without adding a page.
     */
    private void appendPhotos(Context context, PdfDocument pdfDocument, DrivesDO drivesDO) {
        if (drivesDO.hasDrives()) {
            // iterate over drives
            for (DriveDO drive : drivesDO.drives) {
                // iterate over photos in driveDO
                for (String photoPath : drive.photos) {
                    // Photo paths are taken as plain file paths and checked for existence before
                    // loading.
                    File photoFile = new File(photoPath);
                    if (photoFile.exists()) {
                        // load biggest possible bitmap
                        Bitmap bitmap = loadBitmap(context, photoFile, PAGE_WIDTH - (PAGE_PADDING * 2), PAGE_HEIGHT - (PAGE_PADDING * 2));

                        // append to document if not null
                        if (bitmap != null) {
                            // Photo pages are numbered after all existing pages, because
                            // createPage counts the finished pages.
                            PdfDocument.Page page = createPage(pdfDocument);
                            page.getCanvas().drawBitmap(bitmap, PAGE_PADDING, PAGE_PADDING, null);
                            pdfDocument.finishPage(page);
                            // The bitmap's pixels are released right after drawing, before the
                            // next photo is decoded, so no more than one loaded photo bitmap is
                            // held at a time.
                            bitmap.recycle();
                            System.gc();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the photo scaled to fit inside width by heigh and rotated to match its EXIF
     * orientation, or null when either step fails.
     */
    @Nullable
    private Bitmap loadBitmap(Context context, @NonNull File photoFile, int width, int heigh) {
        Bitmap bitmap = null;
        // compute rotation
        int orientation = 1;
        // Only the three rotation tags map to an angle. Every other orientation value, including
        // mirrored ones, leaves the image unrotated.
        float rotation = 0;
        try {
            // get Exif interface
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            // get orientation from Exif
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // compute rotation
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Throwable ex) {
            // An unreadable EXIF block skips the photo entirely, rather than loading it without
            // rotation.
            Timber.w(ex, "could not load bitmap %s", photoFile.getAbsolutePath());
            return null;
        }

        // get() loads synchronously and blocks the calling thread until the bitmap is ready or an
        // error occurs.
        try {
            // load biggest possible bitmap
            Picasso picasso = Picasso.with(context);
            // centerInside keeps the aspect ratio within the target box, and onlyScaleDown leaves
            // images smaller than the box at their own size.
            bitmap = picasso
                    .load(photoFile)
                    .resize(width, heigh)
                    .centerInside()
                    .onlyScaleDown()
                    .rotate(rotation)
                    .get();
        } catch (Throwable ex) {
            Timber.w(ex, "could not load bitmap %s", photoFile.getAbsolutePath());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Holds a column's title, how its value is read from a drive, its alignment, and the widths
     * set by the layout pass.
     */
    private class Column {

        final Layout.Alignment mTextAlign;
        final boolean mStretch;
        final String mTitle;
        /**
         * Final drawn width. It is valid only after resolveColumnWidth, and every height
         * calculation depends on it.
         */
        float mWidth;
        /**
         * Narrowest width that avoids splitting a word: the widest single word for stretchable
         * columns, and the full value width otherwise.
         */
        float mMinWidth;
        float mMaxWidth;
        /**
         * May return null. Every caller treats null as an empty cell.
         */
        final Func1<Drive, String> mValueExtractor;

        Column(Layout.Alignment textAlign, boolean stretch, String title, Func1<Drive, String> extractor) {
            mTextAlign = textAlign;
            mStretch = stretch;
            mTitle = title;
            mValueExtractor = extractor;
        }

        /**
         * Splits on runs of whitespace and returns the widest piece. A string with no whitespace
         * is measured as a whole.
         */
        float getWidestWord(String value, TextPaint textPaint) {
            float result = 0;
            // Leading whitespace produces an empty first piece, which measures 0 and does not
            // affect the result.
            String[] words = value.split("\\s+");
            for (String word : words) {
                result = Math.max(result, textPaint.measureText(word));
            }
            return result;
        }

        /**
         * Widths depend on the text size of the given paints, so this must be called again after
         * either paint changes.
         */
        void computeColumnMinMax(List<Drive> drives, TextPaint textPaint, TextPaint headerPaint) {
            mMinWidth = 0;
            mMaxWidth = 0;
            // With no drives, both widths come only from the title.
            for (Drive drive : drives) {
                String value = mValueExtractor.call(drive);
                // Null values add nothing to either width.
                if (value != null) {
                    mMaxWidth = Math.max(mMaxWidth, textPaint.measureText(value));
                    // For a non-stretch column the minimum follows the running maximum, so the
                    // column is never narrower than its longest value.
                    if (mStretch) {
                        // compute minimal size
                        mMinWidth = Math.max(mMinWidth, getWidestWord(value, textPaint));
                    } else {
                        // static size
                        mMinWidth = mMaxWidth;
                    }
                }
            }

            // compute minimal size for header
            mMinWidth = Math.max(mMinWidth, getWidestWord(mTitle, headerPaint));
            // Only the title's widest word sets the minimum, so a long title wraps inside its
            // header cell. The maximum is raised to at least the minimum, so minimum never exceeds
            // maximum.
            mMaxWidth = Math.max(mMaxWidth, mMinWidth);
        }
    }
}
