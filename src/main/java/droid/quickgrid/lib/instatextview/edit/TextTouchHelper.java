package droid.quickgrid.lib.instatextview.edit;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps a touch on the text view to a cursor offset in the text, where each line break counts as
 * one character.
 */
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
        // One full-width rect per empty line, in line order, so index k matches the k-th
        // empty-line offset built in handleTouch.
        List localArrayList = new ArrayList();
        try
        {
            String[] arrayOfString = this.textView.getTextLines();
            for (int i = 0; i < arrayOfString.length; i++)
            {
                if (arrayOfString[i].length() != 0)
                    continue;
                Rect localRect2 = new Rect();
                int i2 = i * (int)(this.textView.getTextPaint().getFontSpacing() + this.textView.getLineSpaceOffset());
                localRect2.set(0, i2, 0 + this.textView.getWidth(), i2 + (int)this.textView.getTextPaint().getFontSpacing() + this.textView.getTextDrawer().getLinePadding());
                localArrayList.add(localRect2);
            }

            // Rects are built relative to the text block, then shifted down by its top edge into
            // view coordinates.
            int j = (int)this.textView.getProperRect().top;
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext())
            {
                Rect localRect1 = (Rect)localIterator.next();
                localRect1.top = (j + localRect1.top);
                localRect1.bottom = (j + localRect1.bottom);
            }
        }
        catch (Exception localException)
        {
            // On failure an empty rect is added. It contains no point, so touches fall through to
            // the per-glyph search.
            localArrayList.add(new Rect());
            localException.printStackTrace();
        }
        return (Rect[])localArrayList.toArray(new Rect[localArrayList.size()]);
    }

    private boolean moveCursorTo(int ix)
    {
        this.textView.setSelection(ix);
        return true;
    }

    private boolean handleTouch(MotionEvent paramMotionEvent)
    {
        // Only ACTION_DOWN moves the cursor. Every event is reported as handled.
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
            try
            {
                int charOffset = 0;
                Rect[] rectArrayOfEmptyLine = getEmptyLineRects();
                String[] arrayOfString = this.textView.getTextLines();
                List localLinkedList = new ArrayList();
                for (int j = 0; j < arrayOfString.length; j++)
                {
                    if (arrayOfString[j].length() == 0)
                        localLinkedList.add(Integer.valueOf(j + charOffset));
                    charOffset += arrayOfString[j].length();
                }
                //点在空行上时，光标直接放到该空行
                if (rectArrayOfEmptyLine != null)
                    for (int k = 0; k < rectArrayOfEmptyLine.length; k++)
                    {
                        if (!rectArrayOfEmptyLine[k].contains((int)paramMotionEvent.getX(), (int)paramMotionEvent.getY()))
                            continue;
                        return moveCursorTo(((Integer)localLinkedList.get(k)).intValue());
                    }
                //把点在第几个字上的问题解决掉
                RectF localRectF = this.textView.getProperRect();
                Rect[] localRects1 = this.textView.getBoundsTextRects();
                Rect[] localRects2 = this.textView.getDrawTextRects();
                if (localRects2 == null)
                    return true;
                double dragX = paramMotionEvent.getX();
                double dragY = paramMotionEvent.getY();
                double[] distance = new double[localRects2.length];
                int i1 = 0;
                while (i1 < localRects2.length)
                {
                    // The reference point is the horizontal centre and the top of each drawn
                    // glyph, shifted by the block origin and the glyph's bounds offset.
                    double l = localRectF.left + localRects2[i1].left - localRects1[i1].left + localRects2[i1].width() / 2;
                    double l1 =  localRectF.top + localRects2[i1].top - localRects1[i1].top;
                    // Squared distance is enough to pick the nearest glyph, so no sqrt is taken.
                    distance[i1] = (Math.pow(dragX - l, 2) + Math.pow(dragY - l1, 2));
                    i1++;
                }
                //初始值为视图对角线长度的平方
                double min = Math.pow(this.textView.getWidth(), 2.0) + Math.pow(this.textView.getHeight(), 2.0);
                // If no glyph is closer than the diagonal, pos stays 0 and the first glyph wins.
                int pos = 0;
                for(int i = 0;i<distance.length;i++){
                    double val = distance[i];
                    if(val < min){
                        pos = i;
                        min = val;
                    }
                }

                if(pos< localRects2.length && pos<localRects1.length){
                    //找出在第几行
                    int linenum = 0; //这个东西是行号
                    int poset = 0;
                    int allcounter = 0;
                    // pos counts glyphs only, without line breaks. This finds its line and its
                    // column within that line.
                    for(int i = 0;i<arrayOfString.length;i++){
                        allcounter += arrayOfString[i].length();
                        if(pos < allcounter){
                            linenum = i;
                            poset = pos - (allcounter - arrayOfString[i].length());
                            break;
                        }
                    }
                    //获取文本块的offset
                    int line_offset = 0;
                    for(int i = 0;i<linenum;i++){
                        if(arrayOfString[i].length() == 0){
                            line_offset +=1;  //如果这一行是空行
                        }
                        else{
                            line_offset += arrayOfString[i].length()+1; //加上回车长度
                        }
                    }
                    int maxsize = line_offset + poset;
                    //如果在字的左半面（也就是光标应该放在面前）
                    if(paramMotionEvent.getX() < (int)localRectF.left + localRects2[pos].left - localRects1[pos].left + localRects2[pos].width() / 2){
                        return moveCursorTo(maxsize);
                    }

                    return moveCursorTo(maxsize + 1);
                }

                return true;
            }
            catch (Exception localException){
                localException.printStackTrace();
            }
        return true;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return handleTouch(event);
    }


}
