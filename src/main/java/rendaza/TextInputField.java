/*
 * Holds the text of one on-canvas input field and opens a native Android editor for it when
 * tapped. handleTouch turns a press and release inside the field into show(), which builds the
 * editor, loads it with the text and limits, and makes this the active field. The statics
 * activeField and activeEditor hold the single field being edited. setText stores the text, builds
 * the '*' mask for input type 2, puts the caret at the end and adjusts textOffset; paint hands the
 * field to the screen renderer. When smallFont is loaded, each new field is registered in
 * GameMidlet.textFields with its own input id.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class TextInputField {

	public int posX;
	public int posY;
	public int fieldWidth;
	public int fieldHeight;
	public boolean enabled;
	public boolean readOnly;
	public String text;
	private String maskedText;
	public String displayText;
	public int caretIndex;
	public int scrollX;
	private int maxLength;
	/**
	 * Horizontal shift of the drawn text, kept at 0 or below so that long text scrolls left.
	 */
	public int textOffset;
	public int cursorPos;
	public int maxLines;
	public int inputType;
	public String hint;
	private boolean clearOnTap;
	private byte touchState;
	public Action listener;
	/**
	 * Id from GameMidlet.nextInputId, copied into the editor's inputType in show.
	 */
	private int screenId;
	public static FrameImage fieldCallback;
	public static TextInputField activeField;
	public static int keyboardMode;
	public static int textColor;

	static {
		String[] labels = new String[] { "abc", "Abc", "ABC", "123" };
	}

	public static void noop() {
	}

	/**
	 * Width of "ABC" in the small font plus 5, reserved on the right in the offset sums. It is
	 * static, so the last field built sets it.
	 */
	private static int paddingWidth;

	public TextInputField() {
		this.fieldWidth = 120 * CanvasAvatar.scaleFactor;
		this.fieldHeight = 30 * CanvasAvatar.scaleFactor;
		text = "";
		maskedText = "";
		displayText = "";
		this.caretIndex = 0;
		this.scrollX = 0;
		this.maxLength = 500;
		this.textOffset = 0;
		this.cursorPos = 0;
		this.maxLines = 10;
		this.inputType = 0;
		this.hint = "";
		this.clearOnTap = false;
		this.touchState = 0;

		if (TextRenderer.smallFont != null) {
			new MenuItem("", new EmptyCallback());
			paddingWidth = TextRenderer.smallFont.getWidth("ABC") + 5;
			GameMidlet.textFields.add(this);
			screenId = GameMidlet.nextInputId();
		}
	}

	public static InputField activeEditor;

	public void show() {
		if (activeEditor != null) {
			activeEditor = null;
			((GameMidlet) CanvasAvatar.activity).updateInputView(2, activeEditor);
		}
		String textContent = text;
		if (textContent == null) {
			textContent = "";
		}

		activeField = this;

		// Scale factor 1 gets an InputField and any other a TouchCanvas; both are screen-wide and
		// half the screen high.
		if (CanvasAvatar.scaleFactor == 1) {
			activeEditor = new InputField(CanvasAvatar.appContext, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight / 2);
		} else {
			activeEditor = new TouchCanvas(CanvasAvatar.appContext, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight / 2);
		}

		activeEditor.setText("");

		ItemDef.log("aaaaaaaaaaaa: " + (inputType == 2 ? "***" : textContent));

		activeEditor.setText(textContent);
		activeEditor.setmyInputType(inputType);
		activeEditor.setMaxTextInput(maxLength);
		activeEditor.setVisible(true);
		activeEditor.inputType = screenId;
		((GameMidlet) CanvasAvatar.activity).updateInputView(1, activeEditor);

		setText(textContent);
	}

	public void setMaxLength(int max) {
		maxLength = max;
	}

	public void setText(String text) {
		if (text == null) {
			return;
		}
		this.text = text;
		displayText = text;
		// input type 2 shows the text masked with '*'
		if (this.inputType == 2) {
			maskedText = "";
			for (int i = 0; i < this.text.length(); i++) {
				maskedText = maskedText + "*";
			}
		}

		caretIndex = text.length();
		if (inputType == 2) {
			displayText = maskedText;
		} else {
			displayText = this.text;
		}

		// keep the caret inside the visible part of the field
		if (textOffset < 0) {
			// After text shrinks, a negative offset whose text now ends before
			// fieldWidth-17-paddingWidth is moved right, so the text ends at
			// fieldWidth-10-paddingWidth.
			if (textOffset + TextRenderer.inputFont.getWidth(displayText) < fieldWidth - 4 - 13 - paddingWidth) {
				textOffset = fieldWidth - 10 - paddingWidth
						- TextRenderer.inputFont.getWidth(displayText);
			}
		}

		// Example: fieldWidth 120, paddingWidth 25, offset 0 and 150 pixels of text up to the
		// caret. 150 reaches 120-12-25 = 83, so the offset becomes 85-150-8 = -73.
		if (textOffset
				+ TextRenderer.inputFont.getWidth(displayText.substring(0,
						caretIndex)) <= 0) {
			// A caret at or left of the field's left edge is placed 40 pixels in from that edge.
			textOffset = -TextRenderer.inputFont.getWidth(displayText
					.substring(0, caretIndex));
			textOffset += 40;
		} else if (textOffset
				+ TextRenderer.inputFont.getWidth(displayText.substring(0,
						caretIndex)) >= (fieldWidth
				- 12 - paddingWidth)) {
			textOffset = (fieldWidth - 10 - paddingWidth)
					- TextRenderer.inputFont.getWidth(displayText
							.substring(0, caretIndex)) - 8;
		}
		if (textOffset > 0) {
			textOffset = 0;
		}

		// Clearing the field also empties the open editor when the editor still holds text.
		if (text.equals("")) {
			if (activeEditor != null) {
				if (!activeEditor.currentText().equals("")) {
					activeEditor.clearText();
				}
			}
		}
	}

	public void paint(Painter2 g) {
		boolean active = isActive();

		// displayText is rebuilt here because setInputType can change the type after setText ran.
		if (inputType == 2) {
			displayText = maskedText;
		} else {
			displayText = text;
		}

		CanvasAvatar.applyCameraOffset(g);
		CanvasAvatar.screenRenderer.renderWithItem(g, posX, posY, fieldWidth, fieldHeight, this);
		CanvasAvatar.applyCameraOffset(g);
	}

	/**
	 * Set by a press that starts inside the field and cleared on the next release.
	 */
	private boolean pressed;

	public void setInputType(int type) {
		inputType = type;
	}

	public boolean isActive() {
		return activeField == this;
	}

	public void handleTouch() {
		if (CanvasAvatar.overlayMenu != null)
			return;
		if (CanvasAvatar.pressStarted) {
			boolean onRemoveBtn = false;
			if (CanvasAvatar.isTouchInRect(posX, posY, fieldWidth, fieldHeight)) {
				pressed = true;
				CanvasAvatar.pressStarted = false;
			}

			if (activeField == this) {
				onRemoveBtn = CanvasAvatar.isTouchInRect(
						posX + fieldWidth - 22 * CanvasAvatar.scaleFactor, posY + 1, 24 * CanvasAvatar.scaleFactor, fieldHeight - 2);
			}
		}

		if (pressed) {
			if (CanvasAvatar.touchDown) {
				if (!CanvasAvatar.isTouchInRect(
						posX + fieldWidth
								- 22 * CanvasAvatar.scaleFactor,
						posY + 1, 24 * CanvasAvatar.scaleFactor, fieldHeight - 2)) {
					touchState = 0;
				}
			}

			// A release inside the field consumes the tap and opens the editor, unless this field
			// is already active with an editor open.
			if (CanvasAvatar.tapReleased) {
				pressed = false;
				if (CanvasAvatar.isTouchInRect(posX, posY + 1, fieldWidth, fieldHeight - 2)) {
					CanvasAvatar.tapReleased = false;
					if (activeField != this || activeEditor == null) {
						show();
					}
				}
			}

		}
	}

	/**
	 * Returns the raw text, unmasked even for input type 2.
	 */
	public String getText() {
		return text;
	}
}
