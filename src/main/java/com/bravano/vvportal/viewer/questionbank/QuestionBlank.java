package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A question blank on a page (a link of type 7, layout view_question_blank): a line to write the
 * answer on, marked when the blank is selected and coloured by the answer given, right or wrong.
 * Its colours come from the book (PdfBookInfo.blankSettings: line, selected, right, wrong, as
 * ARGB; the defaults when the book has none).
 */
public class QuestionBlank extends View {

    private static final int[] DEFAULT_SETTINGS = {Color.DKGRAY, Color.BLUE, 0xFF2E7D32, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] settings = DEFAULT_SETTINGS;
    private int blankId;
    private int blankWidth;
    private int blankHeight;
    /** Where the line starts and how long it is, when the blank's text sets them (updateBlankSize). */
    private float lineX;
    private float lineLength;
    private boolean blankSelected;
    /** null while unanswered. */
    private Boolean answer;

    public QuestionBlank(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** settings may be null; top and left are the blank's place on the page. */
    public void init(int[] settings, int width, int height, float top, float left, int blankId) {
        this.settings = settings != null && settings.length == 4 ? settings : DEFAULT_SETTINGS;
        this.blankWidth = width;
        this.blankHeight = height;
        this.blankId = blankId;
        this.lineX = 0;
        this.lineLength = width;
        invalidate();
    }

    /** The answer given to the blank with this id (null: none yet); other blanks' answers are ignored. */
    public void updateAnswerStatus(Boolean answer, int blankId) {
        if (blankId == this.blankId) {
            this.answer = answer;
            invalidate();
        }
    }

    /**
     * The blank's line follows its text: x is where the text before it ends, preWidth its width
     * and width the blank's; symbolLength the width of one character.
     */
    public void updateBlankSize(float x, float y, float symbolLength, int preWidth, int width) {
        lineX = Math.max(0, x - preWidth);
        lineLength = Math.max(symbolLength, width);
        invalidate();
    }

    public void setSelectStatus(boolean selected) {
        this.blankSelected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = settings[0];
        if (answer != null) {
            color = answer ? settings[2] : settings[3];
        } else if (blankSelected) {
            color = settings[1];
        }
        paint.setColor(color);
        paint.setStrokeWidth(blankSelected ? 3 : 2);
        float y = (blankHeight > 0 ? Math.min(blankHeight, getHeight()) : getHeight()) - 2;
        canvas.drawLine(lineX, y, lineX + (lineLength > 0 ? lineLength : blankWidth), y, paint);
    }
}
