package rendaza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * An EditText overlay for text entry that mirrors its text into TextInputField.activeField while
 * one is set.
 */
public class InputField extends EditText {

    private RelativeLayout.LayoutParams layoutParams;
    private static int paddingLeft = 0;
    private static int paddingTop = 0;
    private static int maxWidth = 100 * CanvasAvatar.scaleFactor;
    private static int maxHeight = (35 * CanvasAvatar.scaleFactor);
    /**
     * Set true by every constructed field; onDraw counts the keyboard height as zero while this is
     * false.
     */
    public static boolean active = false;
    public static int heightDifference = 0;
    public int inputType;
    private String lastText;

    public InputField(Context paramContext, int paramInt1, int paramInt2) {
        super(paramContext);
        this.lastText = "";
        active = true;
        setFocusable(true);
        setFocusableInTouchMode(true);
        applyLayout(paramInt1, paramInt2);
    }

    private void applyLayout(int i, int j) {

        // When skipImeOptions is set, neither the IME flag nor the editor action listener is
        // installed.
        if (!GameMidlet.skipImeOptions) {
            // IME_FLAG_NO_EXTRACT_UI
            setImeOptions(268435456);
            setOnEditorActionListener(new EditorActionHandler(this));
        }

        layoutParams = new RelativeLayout.LayoutParams(i, j);
        layoutParams.leftMargin = paddingLeft;
        layoutParams.topMargin = paddingTop;
        setLayoutParams(layoutParams);
        setWidth(i);
        setHeight(j);
        setBackgroundColor(0x00000000);
        setTextColor(0xff000000);
        setSingleLine();

        // Screens under 400 high get 13 * scaleFactor, others 10 * scaleFactor; with a scale of 2
        // that is 26 or 20.
        if (CanvasAvatar.screenHeight < 400)
            setTextSize(15 * CanvasAvatar.scaleFactor - 2 * CanvasAvatar.scaleFactor);
        else
            setTextSize(12 * CanvasAvatar.scaleFactor - 2 * CanvasAvatar.scaleFactor);

        // On API 11 and later this overrides the size above with 20 * scaleFactor.
        if (Build.VERSION.SDK_INT >= 11) {
            setTextSize(20 * CanvasAvatar.scaleFactor);
        }

    }

    /**
     * Drops both the active field and editor references and hides the view, notifying the activity
     * with the same updateInputView(2, this) used by the other close paths.
     */
    public final void dismiss() {

        TextInputField.activeField = null;
        hideKeyboard();
        setVisible(false);
        TextInputField.activeEditor = null;
        ((GameMidlet) CanvasAvatar.activity).updateInputView(2, this);
        
    }

    // 6 = IME_ACTION_DONE, 5 = IME_ACTION_NEXT
    public final void handleEditorAction(int actionId) {
        // Only DONE and NEXT are handled; other action ids do nothing.
        if (actionId == 6 || actionId == 5) {
            // The loop breaks after its first pass, so only element 0 of inputFields runs its
            // submit action and is disabled; with no active field, nothing in the loop runs.
            if (GameMidlet.getInputMode() == 1) {
                hideKeyboard();
                for (int i = 0; i < GameMidlet.inputFields.size(); i++) {
                    if (TextInputField.activeField != null) {
                        TextInputField.activeField.setText(currentText());
                        if (((TextInputField) GameMidlet.inputFields.elementAt(i)).listener != null) {
                            ((TextInputField) GameMidlet.inputFields.elementAt(i)).listener.performAction();
                        }
                        ((TextInputField) GameMidlet.inputFields.elementAt(i)).enabled = false;
                        ((GameMidlet) CanvasAvatar.activity).updateInputView(2, this);
                        if (GameMidlet.getInputMode() == 1) {
                            GameMidlet.restoreLayout();
                        }
                        TextInputField.activeField = null;
                        break;
                    }
                }
                setVisible(false);
                return;
            }
            // Outside mode 1 the active field's submit action runs and the reference is dropped;
            // the action itself is not cleared.
            if (TextInputField.activeField != null && TextInputField.activeField.listener != null) {
                TextInputField.activeField.listener.performAction();
                TextInputField.activeField = null;
            }
        }
    }

    public final String currentText() {
        return getText().toString();
    }

    public final void clearText() {
        setText("", android.widget.TextView.BufferType.EDITABLE);
    }

    /**
     * Copies the text into the active field once per entry in inputFields, so an empty list copies
     * nothing before hiding.
     */
    public final void commitAndHide() {
        for (int i = 0; i < GameMidlet.inputFields.size(); i++) {
            if (TextInputField.activeField != null) {
                TextInputField.activeField.setText(currentText());
                ((GameMidlet) CanvasAvatar.activity).updateInputView(2, this);
            }
        }
        setVisible(false);
    }

    public final void hideKeyboard() {
        // In input mode 0 the soft keyboard is left as it is.
        if (GameMidlet.getInputMode() != 0) {
            InputMethodManager inputmanager = (InputMethodManager) CanvasAvatar.appContext
                    .getSystemService("input_method");
            inputmanager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Estimate the soft keyboard height from the visible window frame.
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // Keyboard height in scaled units, taken as the root height minus the visible frame; root
        // 1280, visible 780, scale 2 gives 250.
        int j = (getRootView().getHeight() - (rect.bottom - rect.top)) / CanvasAvatar.scaleFactor;
        if (j < 0 || active == false) {
            j = 0;
        }

        ItemDef.log("onDraw: " + j);
        // Any nonzero result triggers a keyboard layout update on every draw.
        heightDifference = CanvasAvatar.viewHeight - j;
        ItemDef.log("heightDifference: " + heightDifference);

        if (heightDifference != 0) {
            GameMidlet.updateKeyboardLayout();
        }

        // Only a change since the last seen text is forwarded; setText also updates lastText so
        // text set in code is not echoed back.
        if (lastText.compareTo(currentText()) != 0) {
            lastText = currentText();

            if (TextInputField.activeField != null) {
                TextInputField.activeField.setText(currentText());
            } else if (GameMidlet.getInputMode() == 0 && GameMidlet.state != 8
                    && !currentText().equals("")) {
                ChatScreen.active7 = true;
                TextInputField.activeField = ChatScreen.getInstance().input;
                TextInputField.activeField.setText(currentText());
            }
        }
    }

    @Override
    public void onFocusChanged(boolean paramBoolean, int paramInt,
                               Rect paramRect) {
        super.onFocusChanged(paramBoolean, paramInt, paramRect);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // 66 is KEYCODE_ENTER; the text is committed and the view hidden, but the event still
        // falls through to the superclass.
        if (paramInt == 66) {
            hideKeyboard();
            for(int i = 0; i < GameMidlet.inputFields.size(); i++) {
            	
            	if(TextInputField.activeField != null) {
            		TextInputField.activeField.setText(currentText());
            		((TextInputField)GameMidlet.inputFields.elementAt(i)).enabled = false;
            		((GameMidlet)CanvasAvatar.activity).updateInputView(2, this);
            	}
            }
            
            setVisible(false);
        }

        // 4 is KEYCODE_BACK; the text is copied into every field and the event is consumed.
        if (paramInt == 4) {
            hideKeyboard();

            for(int i = 0; i < GameMidlet.inputFields.size(); i++) {
                if (TextInputField.activeField != null) {
                    TextInputField.activeField.setText(currentText());
                    ((TextInputField)GameMidlet.inputFields.elementAt(i)).setText(currentText());
                    ((TextInputField)GameMidlet.inputFields.elementAt(i)).enabled = false;
                    ((GameMidlet)CanvasAvatar.activity).updateInputView(2, this);
                }
            }
            setVisible(false);
            return true;
        }

        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    public boolean onKeyPreIme(int paramInt, KeyEvent paramKeyEvent) {
        // Back before the IME: mode 0 swallows it; other modes commit, restore the layout and
        // return false so handling continues.
        if (paramInt == 4) {
            if (GameMidlet.getInputMode() == 0) {
                return true;
            } else {
                commitAndHide();
                GameMidlet.restoreLayout();
                return false;
            }
        } else {
            return super.dispatchKeyEvent(paramKeyEvent);
        }
    }

    /**
     * Replaces any existing filters with a single length limit.
     */
    public void setMaxTextInput(int paramInt) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(paramInt)});
    }

    /**
     * Keeps lastText in step so onDraw does not treat this text as a user edit.
     */
    public void setText(String paramString) {
        setText(paramString, android.widget.TextView.BufferType.EDITABLE);
        lastText = paramString;
    }

    /**
     * Hiding also calls onPauseHook; 0 is VISIBLE.
     */
    public void setVisible(boolean paramBoolean) {
        if (paramBoolean) {
            setVisibility(0);
        } else {
            setVisibility(INVISIBLE);
            CanvasAvatar.onPauseHook();
        }
    }

    /**
     * 0 and 3 give plain text, 1 numeric, 2 masked text; any other value leaves the input type
     * unchanged.
     */
    public void setmyInputType(int paramInt) {
        switch (paramInt) {
            case 0:
                setInputType(1);
                break; //TYPE_CLASS_TEXT

            case 1:
                setInputType(2);
                break; //TYPE_CLASS_NUMBER

            case 2:// Password.
                setInputType(1); // TYPE_CLASS_TEXT.
                setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;

            case 3:
                setInputType(1); //TYPE_CLASS_TEXT
                break;
        }

    }

}
