/*
 * Shows an editable hashtag text that, on copy, is saved as a preference, placed on the system
 * clipboard and handed to the share activity's Instagram share; it also feeds the app-wide
 * clip-history list. onCreate fills the edit box from the saved "copy_message_2" preference, or
 * stores the built-in tags there on first use. The copy button writes the edited text back to that
 * preference before touching the clipboard. The history button closes the dialog, rebuilds
 * CollageQuickApplication.clipHistory from preferences and the clipboard, then refreshes and
 * attaches the activity's history view. setShareActivity is meant to be called before show,
 * because onCreate and both listeners read shareActivity.
 */
package droid.quickgrid.quickgridcollage.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.prefs.PrefUtil;

import droid.quickgrid.quickgridcollage.R;
import droid.quickgrid.quickgridcollage.application.CollageQuickApplication;

import java.util.HashMap;

@SuppressLint({"NewApi"})
public class ShareCopyDialog extends Dialog {
    // Scratch map read from the "clip" preference file, keyed by string indexes "0", "1", …; it is
    // used only to seed the shared history list.
    private HashMap<String, String> clipHistory;
    // Text shown in the edit box; onCreate replaces it with the saved preference when one exists,
    // and updateClipHistory adds it to history when there is no clipboard text and the list is
    // empty.
    private String defaultTags = "@quick_grid #squarequick #picoftheday #piccollage #quickgrid #photogrid #layout #tagsforlikes";
    public View clipHistoryButton;
    private View copyButton;
    public EditText copyEditText;
    private ShareActivity shareActivity;

    class HistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            shareActivity.clipHistoryLayout.setVisibility(View.VISIBLE);
            dismiss();
            // History is updated before refresh() so the view reads the new list contents; the
            // view is then added to the layout on each tap.
            updateClipHistory();
            shareActivity.clipHistoryView.refresh();
            shareActivity.clipHistoryLayout.addView(shareActivity.clipHistoryView);
        }
    }

    class CopyClickListener implements View.OnClickListener {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View v) {
            try {
                if (ShareCopyDialog.this.shareActivity != null) {
                    // Saving first means the next onCreate shows the edited text even if the
                    // clipboard call or the share throws.
                    PrefUtil.putString(ShareCopyDialog.this.shareActivity, "tags_xml", "copy_message_2", ShareCopyDialog.this.copyEditText.getText().toString());
                    // Above API 11 the text goes on the clipboard as a ClipData labelled
                    // "share_ins"; otherwise the older android.text.ClipboardManager takes it via
                    // setText.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        ((ClipboardManager) ShareCopyDialog.this.shareActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("share_ins", ShareCopyDialog.this.copyEditText.getText().toString()));
                    } else {
                        ((android.text.ClipboardManager) ShareCopyDialog.this.shareActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(ShareCopyDialog.this.copyEditText.getText().toString());
                    }
                    ShareCopyDialog.this.shareActivity.shareToInstagram();
                }
                // Runs whether or not shareActivity was set; any exception earlier in the block is
                // printed and swallowed, which skips this dismiss.
                ShareCopyDialog.this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ShareCopyDialog(Context context, int theme) {
        super(context, theme);
    }

    // Loads the shared list from preferences only while it is empty, then moves clipboard text
    // containing "@quick_grid" to the front, capped near five entries. Example: list [a,b,c,d,e]
    // and new clip x: index 4 (e) is dropped, x is inserted first, giving [x,a,b,c,d].
    public void updateClipHistory() {
        if (CollageQuickApplication.clipHistory.size() == 0) {
            clipHistory = (HashMap) PrefUtil.getAll(getContext(), "clip");
            // Looks up keys "0" to size-1 in order; a key absent from the map adds null at that
            // slot.
            for (int i = 0; i < clipHistory.size(); i++) {
                CollageQuickApplication.clipHistory.add(i, clipHistory.get(String.valueOf(i)));
            }
        }
        String clipText = getClipboardText();
        if (clipText != null) {
            if (clipText.indexOf("@quick_grid") != -1) {
                if (CollageQuickApplication.clipHistory.size() >= 5) {
                    CollageQuickApplication.clipHistory.remove(4);
                }
                // Removing an equal entry first keeps the same text from appearing twice.
                CollageQuickApplication.clipHistory.remove(clipText);
                CollageQuickApplication.clipHistory.add(0, clipText);
                return;
            }
            return;
        } else if (CollageQuickApplication.clipHistory.size() == 0) {
            CollageQuickApplication.clipHistory.add(defaultTags);
            return;
        } else {
            return;
        }
    }

    // Returns the first clip item's text, or null when there is no primary clip or that item
    // carries no text.
    public String getClipboardText() {
        ClipData clipData = ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clipData == null) {
            return null;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item.getText() != null) {
            return item.getText().toString();
        }
        return null;
    }

    public void setShareActivity(ShareActivity activity) {
        this.shareActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_share_copy);
        copyButton = findViewById(R.id.copy_button);
        clipHistoryButton = findViewById(R.id.btn_clipHistory);
        copyEditText = (EditText) findViewById(R.id.copy_edit_text);
        if (shareActivity != null) {
            // A saved value wins over the built-in tags; with none, the built-in tags are stored
            // so the copy path later overwrites a real entry.
            String tags = PrefUtil.getString(shareActivity, "tags_xml", "copy_message_2");
            if (tags != null) {
                defaultTags = tags;
            } else {
                PrefUtil.putString(shareActivity, "tags_xml", "copy_message_2", defaultTags);
            }
        }
        copyEditText.setText(defaultTags);
        // Places the cursor after the last character so typing appends to the tags.
        copyEditText.setSelection(defaultTags.length());
        copyButton.setOnClickListener(new CopyClickListener());
        clipHistoryButton.setOnClickListener(new HistoryClickListener());
    }
}
