/*
 * Maps a tap on a TextFixedView to a cursor position and moves the selection there. On
 * ACTION_DOWN, handleTouch first tests the empty lines, because they have no glyph to hit;
 * getEmptyLineRects builds their rectangles from font spacing and line offset. Otherwise it picks
 * the glyph whose anchor point is nearest the tap and turns that glyph index into a text offset
 * that counts one newline per line. The helper holds only the view, and reads lines, rects and
 * paint from it on each event.
 */
package droid.quickgrid.lib.instatextview.edit;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextTouchHelper
{
    private TextFixedView textView;

    public TextTouchHelper(TextFixedView txtView)
    {
        this.textView = txtView;
    }

    //获取所有空行所占的区域
    private Rect[] getEmptyLineRects()
    {
        List rects = new ArrayList();
        try
        {
            String[] textLines = this.textView.getTextLines();
            for (int i = 0; i < textLines.length; i++)
            {
                if (textLines[i].length() != 0)
                    continue;
                Rect lineRect = new Rect();
                int lineTop = i * (int)(this.textView.getTextPaint().getFontSpacing() + this.textView.getLineSpaceOffset());
                lineRect.set(0, lineTop, 0 + this.textView.getWidth(), lineTop + (int)this.textView.getTextPaint().getFontSpacing() + this.textView.getTextDrawer().getLinePadding());
                rects.add(lineRect);
            }

            // The rects were built relative to the text block; adding the block's top puts them in
            // the same coordinates as the touch point.
            int blockTop = (int)this.textView.getProperRect().top;
            Iterator iterator = rects.iterator();
            while (iterator.hasNext())
            {
                Rect rect = (Rect)iterator.next();
                rect.top = (blockTop + rect.top);
                rect.bottom = (blockTop + rect.bottom);
            }
        }
        catch (Exception e)
        {
            // On failure an empty Rect is returned, and it contains no point, so handleTouch goes
            // on to glyph hit-testing.
            rects.add(new Rect());
            e.printStackTrace();
        }
        return (Rect[])rects.toArray(new Rect[rects.size()]);
    }

    /**
     * Returns true so callers can return its result directly as "event handled".
     */
    private boolean moveCursorTo(int offset)
    {
        this.textView.setSelection(offset);
        return true;
    }

    private boolean handleTouch(MotionEvent event)
    {
        // Only ACTION_DOWN moves the cursor. Every event is reported as handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            try
            {
                int charOffset = 0;
                Rect[] emptyLineRects = getEmptyLineRects();
                String[] textLines = this.textView.getTextLines();
                // Builds each empty line's cursor offset in the same order as emptyLineRects, so
                // index k pairs the two lists. Here j counts one separator per earlier line and
                // charOffset counts their characters, so lines "ab", "", "c", "" give offsets 3
                // and 6.
                List emptyLineOffsets = new ArrayList();
                for (int j = 0; j < textLines.length; j++)
                {
                    if (textLines[j].length() == 0)
                        emptyLineOffsets.add(Integer.valueOf(j + charOffset));
                    charOffset += textLines[j].length();
                }
                //点在空行上时，光标直接放到该空行
                if (emptyLineRects != null)
                    for (int k = 0; k < emptyLineRects.length; k++)
                    {
                        if (!emptyLineRects[k].contains((int)event.getX(), (int)event.getY()))
                            continue;
                        return moveCursorTo(((Integer)emptyLineOffsets.get(k)).intValue());
                    }
                //把点在第几个字上的问题解决掉
                RectF properRect = this.textView.getProperRect();
                Rect[] boundsRects = this.textView.getBoundsTextRects();
                Rect[] drawRects = this.textView.getDrawTextRects();
                if (drawRects == null)
                    return true;
                // Each glyph's anchor is the horizontal centre and the top of its drawn rect,
                // moved into view coordinates by the block origin minus the bounds rect's left and
                // top. Distances stay squared because only their order matters.
                double dragX = event.getX();
                double dragY = event.getY();
                double[] distance = new double[drawRects.length];
                int glyph = 0;
                while (glyph < drawRects.length)
                {
                    double glyphX = properRect.left + drawRects[glyph].left - boundsRects[glyph].left + drawRects[glyph].width() / 2;
                    double glyphY =  properRect.top + drawRects[glyph].top - boundsRects[glyph].top;
                    distance[glyph] = (Math.pow(dragX - glyphX, 2) + Math.pow(dragY - glyphY, 2));
                    glyph++;
                }
                //初始值为视图对角线长度的平方
                double min = Math.pow(this.textView.getWidth(), 2.0) + Math.pow(this.textView.getHeight(), 2.0);
                // If no glyph is closer than the diagonal, pos stays 0, the first glyph.
                int pos = 0;
                for(int i = 0;i<distance.length;i++){
                    double val = distance[i];
                    if(val < min){
                        pos = i;
                        min = val;
                    }
                }

                if(pos< drawRects.length && pos<boundsRects.length){
                    //找出在第几行
                    int linenum = 0; //这个东西是行号
                    int column = 0;
                    int allcounter = 0;
                    for(int i = 0;i<textLines.length;i++){
                        allcounter += textLines[i].length();
                        if(pos < allcounter){
                            linenum = i;
                            column = pos - (allcounter - textLines[i].length());
                            break;
                        }
                    }
                    //获取文本块的offset
                    int line_offset = 0;
                    // Each earlier line adds its length plus one newline, and an empty line adds
                    // just the newline. For "ab" and "cde" with linenum 1, line_offset is 3, so
                    // cursorOffset is 4, the 'd'.
                    for(int i = 0;i<linenum;i++){
                        if(textLines[i].length() == 0){
                            line_offset +=1;  //如果这一行是空行
                        }
                        else{
                            line_offset += textLines[i].length()+1; //加上回车长度
                        }
                    }
                    int cursorOffset = line_offset + column;
                    //如果在字的左半面（也就是光标应该放在面前）
                    if(event.getX() < (int)properRect.left + drawRects[pos].left - boundsRects[pos].left + drawRects[pos].width() / 2){
                        return moveCursorTo(cursorOffset);
                    }

                    // A tap on the right half of the glyph puts the cursor after it.
                    return moveCursorTo(cursorOffset + 1);
                }

                return true;
            }
            catch (Exception e){
                // Any exception while reading the view's lines or rects is printed, and the event
                // is still reported as handled.
                e.printStackTrace();
            }
        return true;
    }

    /**
     * Public entry for the view's touch handling; the result is always true.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        return handleTouch(event);
    }


}
