/*
 * Turns text that contains expression image file names into styled text where each name is drawn
 * as that image. init must run first to set the shared instance and context. loadImages then scans
 * the expression directory, filling the name-to-path map and imagePieces, and compiles one pattern
 * of all names. Until a scan finds at least one file the pattern stays null, and both apply
 * methods return their input unchanged.
 */
package com.cyvorio.fs.widgets.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {

    private static ExpressionParser instance;
    private static Context context;
    public List<ImagePiece> imagePieces = new ArrayList<>();
    private HashMap<String, String> pathByFileName = new HashMap<>();
    private Pattern pattern;

    private ExpressionParser(Context context) {
        ExpressionParser.context = context;
    }

    public static ExpressionParser getInstance() {
        return instance;
    }

    public static void init(Context context) {
        ExpressionParser.context = context;
        instance = new ExpressionParser(context);
    }

    public void loadImages() {
        // The pattern is built only when at least one file was found, so buildPattern never sees
        // an empty list. Calling this again appends the same files to imagePieces a second time,
        // while the map entries are just overwritten.
        if (scanImageFiles()) {
            pattern = buildPattern();
        }
    }

    private boolean scanImageFiles() {
        boolean result = false;
        File files = DirContext.getExpressionDir();
        File expressionImages[] = files.listFiles();
        if (expressionImages != null && expressionImages.length > 0) {
            for (int i = 0; i < expressionImages.length; i++) {
                pathByFileName.put(expressionImages[i].getName(), expressionImages[i].getAbsolutePath());
                ImagePiece imagePiece = new ImagePiece();
                imagePiece.filePath = expressionImages[i].getAbsolutePath();
                imagePiece.fileName = expressionImages[i].getName();
                // index is the file's position in the listFiles array, whose order Java does not
                // guarantee.
                imagePiece.index = i;
                imagePieces.add(imagePiece);
            }
            result = true;
        }

        return result;
    }

    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(imagePieces.size() * 3);
        patternString.append('(');
        for (ImagePiece p : imagePieces) {
            String imageName = p.fileName;
            // Pattern.quote makes dots and other regex characters in file names literal. Names are
            // joined in imagePieces order, and the regex takes the first alternative that matches
            // at a position, so with "ab" listed before "abc" the text "abc" matches "ab".
            patternString.append(Pattern.quote(imageName));
            patternString.append('|');
        }
        // Swaps the trailing bar for the closing parenthesis: for a.png and b.gif the result is
        // (\Qa.png\E|\Qb.gif\E).
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * 根据当前表情包信息解析Chars 表情字符串
     */
    public CharSequence applyExpressions(CharSequence chars) {

        if (!TextUtils.isEmpty(chars) && pattern != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(chars);
            Matcher m = pattern.matcher(chars);
            while (m.find()) {
                // The file is decoded again for every match, so a name that appears five times
                // decodes five bitmaps.
                Bitmap b = ImageUtils.decodeBitmapFile(pathByFileName.get(m.group()));
                ImageSpan imageSpan = new ImageSpan(context, b, ImageSpan.ALIGN_BOTTOM);
                // The span only changes how the matched name is drawn; the characters stay in the
                // text. Exclusive-exclusive keeps text inserted at either edge out of the span.
                spannableStringBuilder.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableStringBuilder;
        }
        return chars;
    }

    /**
     * 根据当前表情包信息解析Chars 表情字符串,width/heigth指的是显示的dp大小
     */
    public CharSequence applyExpressionsScaled(CharSequence chars, int width, int heigth) {

        // With no loaded images, returns chars as is. Otherwise chars must be non-null.
        if (pattern == null) {
            return chars;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(chars);
        Matcher m = pattern.matcher(chars);
        while (m.find()) {
            Bitmap b = ImageUtils.decodeBitmapFile(pathByFileName.get(m.group()));
            // width and heigth are dp and are converted to pixels before scaling.
            b = scaleBitmap(b, UIUtils.dip2px(context, width), UIUtils.dip2px(context, heigth));
            ImageSpan imageSpan = new ImageSpan(context, b, ImageSpan.ALIGN_BOTTOM);
            spannableStringBuilder.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Scales by separate x and y factors, so the aspect ratio is not kept: a 64 by 32 bitmap asked
     * for 48 by 48 pixels gets factors 0.75 and 1.5, and filtering is on.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = width / (float) w;
        float scaleHeight = height / (float) h;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap2;
    }

}
