/*
 * Runs a chat input bar as a fragment. It offers text entry with emoji and @-mentions, a
 * hold-to-talk voice button, and a lazily built panel of extra actions. The host calls
 * setConversation before the fragment's activity is created, because initViews restores the draft
 * and builds the actions from that conversation; setCallback optionally receives send progress and
 * results converted to BaseMessageItem. Typed text goes through EmojiParser.toText into a
 * MessageBuilder message sent to the conversation, while voice touches drive the MessageSender
 * begin, cancel and end audio calls and animate a hint popup from two timers. atMembers ties each
 * displayed mention token to a user id from insertion until send. Results from the member picker
 * and from actions come back through onActivityResult.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.utils.Utils;
import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.uikit.action.BaseAction;
import com.zenmeza.cn.uikit.action.CameraAction;
import com.zenmeza.cn.uikit.action.FileAction;
import com.zenmeza.cn.uikit.action.LocationAction;
import com.zenmeza.cn.uikit.action.PhotoAction;
import com.zenmeza.cn.uikit.common.ui.ButtonBarFactory;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util2.StringUtils2;
import com.zenmeza.cn.wukong.common.ScreenUtil;
import com.zenmeza.cn.wukong.imkit.base.MessageSender;
import com.zenmeza.cn.wukong.imkit.base.impl.MessageSenderImpl;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;
import com.zenmeza.cn.wukong.imkit.data.MessageConverter;
import com.zenmeza.cn.wukong.myEmoji.EmojiManager;
import com.zenmeza.cn.wukong.myEmoji.EmojiParser;
import com.zenmeza.cn.wukong.myEmoji.EmoticonPicker;
import com.zenmeza.cn.wukong.myEmoji.MyEmoticonPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMessageTransmitter extends Fragment {

    private static final String TAG = ChatMessageTransmitter.class.getSimpleName();
    /**
     * Eight bounds form seven brackets, one per entry of amplitudeIcons; updateAmplitude picks
     * icon i for a value in [bounds[i], bounds[i+1]). The uiHandler feeds these bounds back in
     * turn, so the animation follows a tick counter rather than a measured level; the value 100
     * falls in no bracket and leaves the current image in place.
     */
    private static final int[] amplitudeThresholds = {
            0,
            15,
            30,
            45,
            60,
            75,
            90,
            100
    };
    private static final int[] amplitudeIcons = {
            R.drawable.amp1,
            R.drawable.amp2,
            R.drawable.amp3,
            R.drawable.amp4,
            R.drawable.amp5,
            R.drawable.amp6,
            R.drawable.amp7,
    };
    /**
     * A 60-second countdown created and started per recording in showRecordHint; when it runs out,
     * the recording is sent through stopRecording(false).
     */
    private RecordCountdownTimer recordTimer;
    /**
     * Background timer that posts message 100 to uiHandler every 300 ms while the hint popup is
     * shown; a new one is made per recording and cancelled in stopRecording.
     */
    private Timer scheduleTimer;
    /**
     * Built on the first showRecordHint call; the popup child views below stay null until then,
     * which is why the move handler checks this field before touching tvCancel.
     */
    private PopupWindowHolder hintPopup;
    private View recordAnimArea;
    private View cancelArea;
    private TextView tvCancel;
    private ImageView ivCancelIcon;
    private View loadingArea;
    private View recordingArea;
    private View tooShortArea;
    TextView voiceCountText;
    private ImageView amplitudeImage;
    private View rootView;
    private Handler handler;
    /**
     * The list index of each action becomes its request code base, and onActivityResult maps
     * results back by that same index.
     */
    private List<BaseAction> actions;
    private MessageSender messageSender;
    private com.alibaba.wukong.Callback<BaseMessageItem> sendCallback;
    private MessageBuilder messageBuilder;
    private Conversation conversation;
    private TextView tvNormalWording;
    /**
     * True from ACTION_DOWN until the first stopRecording; the sender is only ended or cancelled
     * while it is true, so a later release after the 60-second auto-stop does nothing to the
     * sender.
     */
    private boolean recording = false;
    private ToneGenerator toneGenerator;
    private Runnable hideActionsRunnable;
    /**
     * Guards ButtonBarFactory so the action buttons are added to the inflated panel once.
     */
    private boolean actionsInflated = false;
    protected View actionsLayout;
    protected EditText editText;
    protected View textMessageButton;
    protected View emojiButton;
    protected View audioButton;
    protected View moreButton;
    protected View sendButton;
    protected TextView audioRecordButton;
    protected View textMessageLayout;
    protected MyEmoticonPickerView emoticonPicker;
    protected LinearLayout bottomLayout;
    protected View keyboardButton;
    MessageConverter messageConverter = new MessageConverter();
    private Map<String, Long> atMembers = new HashMap<>();
    /**
     * Inserts a picked emoji span at the cursor, and on delete removes a whole "[...]" emoji code
     * or else one character.
     */
    EmoticonPicker.OnFaceSelectListener faceListener = new EmoticonPicker.OnFaceSelectListener() {

        @Override
        public void insertFace(SpannableString spanStr) {
            if (spanStr != null) {
                int position = editText.getSelectionStart();
                Editable mEditable = editText.getText();
                mEditable.insert(position, spanStr);
            }
        }

        @Override
        public void deleteFace() {
            int position = editText.getSelectionStart();
            String body = editText.getText().toString();
            if (position > 0) {
                // substring(position - 1) runs to the end of the text, so this matches only when
                // the cursor is at the end and the last character is "]"; the deletion then starts
                // at the last "[" in the whole text, e.g. "hi[smile]" with the cursor at 9 deletes
                // indexes 2 to 9.
                if ("]".equals(body.substring(position - 1))) {
                    int start = body.lastIndexOf("[");
                    editText.getText().delete(start < 0 ? position - 1 : start, position);
                    return;
                } else
                    editText.getText().delete(position - 1, position);
            }
        }
    };
    /**
     * Both textMessageButton and keyboardButton lead back to text input with the keyboard.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == textMessageButton) {
                showTextInput(true);
            } else if (v == sendButton) {
                sendTextMessage();
            } else if (v == audioButton) {
                switchToAudio();
            } else if (v == moreButton) {
                toggleActions();
            } else if (v == emojiButton) {
                toggleEmoticon();
            } else if (v == keyboardButton) {
                showTextInput(true);
            }
        }
    };

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int position = editText.getSelectionStart();
                    String body = editText.getText().toString();
                    if (position > 0 && "\u2005".equals(body.substring(position - 1))) {
                        int start = body.lastIndexOf("@") + 1;
                        editText.getText().delete(start, position);
                        String name = body.substring(start - 1, position);
                        atMembers.remove(name);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Forwards send progress, success and failure to the host callback; each Message is converted
     * to a BaseMessageItem first.
     */
    private com.alibaba.wukong.Callback<Message> messageSendCallback = new com.alibaba.wukong.Callback<Message>() {

        @Override
        public void onProgress(Message data, int progress) {
            handleProgress(data, progress);
        }

        @Override
        public void onSuccess(Message data) {
            handleSuccess(data);
        }

        // This clears the input, the draft and the mention map only after the server accepts the
        // message, and only when no new text has been typed since the send.
        public void handleSuccess(Message data) {
            // sendTextMessage empties the field before sending, so an empty field here means
            // nothing was typed while the message was in flight.
            boolean inputEmpty = editText.getText().length() == 0;
            if (inputEmpty) {
                editText.setText("");
            }
            if (sendCallback != null) {
                sendCallback.onSuccess(messageConverter.convert(data));
            }
            if (inputEmpty) {
                conversation.updateDraftMessage("");
                atMembers.clear();
            }
        }

        @Override
        public void onException(String code, String reason) {
            if (sendCallback != null) {
                sendCallback.onException(code, reason);
            }
        }

        // Progress goes to the host only when a callback was set, converted the same way as on
        // success.
        public void handleProgress(Message messageItem, int progress) {
            if (sendCallback != null) {
                sendCallback.onProgress(messageConverter.convert(messageItem), progress);
            }
        }
    };
    /**
     * This and showActionsRunnable are posted 200 ms after the keyboard is hidden; the matching
     * hide method removes a pending one so a quick second tap cancels the show.
     */
    private Runnable showEmoticonRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPicker.setVisibility(View.VISIBLE);
        }
    };
    private Runnable showActionsRunnable = new Runnable() {
        @Override
        public void run() {
            actionsLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Serializes lazy creation and use of toneGenerator in playTone.
     */
    private Object toneLock = new Object();
    long lastClickTime = 0;
    /**
     * 开始记录时间，主要是避免过短
     */
    long recordStartTime = 0;
    /**
     * Counts animation ticks; taken modulo the eight bounds, it cycles 0, 15, ... 100 and then
     * starts over.
     */
    int tickCount = 0;
    /**
     * Runs on the thread that created the fragment and lets the background TimerTask touch views.
     * What 1 ends the too-short hint after 500 ms and re-enables the button, what 100 advances the
     * amplitude image, and what 101 clears the counter text.
     */
    private final Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                hintPopup.dismiss();

                // 避免用户在Tooshort界面连续点话筒
                audioRecordButton.setEnabled(true);
            } else if (msg.what == 100) {
                tickCount++;
                // Example: tickCount 3 gives bound 45, which lies in [45, 60) and shows the fourth
                // icon.
                updateAmplitude(amplitudeThresholds[tickCount % amplitudeThresholds.length]);
            } else if (msg.what == 101) {
                voiceCountText.setText("");
            }
        }
    };
    /**
     * When posted from showTextInput, textMessageLayout is already visible, so the cursor is left
     * where the user put it instead of moving to the end.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            boolean imeVisible = textMessageLayout.getVisibility() == View.VISIBLE;
            showKeyboard(editText, !imeVisible);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.nim_message_activity_bottom_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handler, sender and builder must exist before initViews, because initViews wires
        // listeners that use them and builds actions that receive messageSender.
        this.handler = new Handler();

        this.actions = new ArrayList<>();
        this.messageSender = MessageSenderImpl.getInstance();
        this.messageBuilder = IMEngine.getIMService(MessageBuilder.class);
        initViews();
    }

    /**
     * Order decides request codes, because initViews gives each action its index as request code
     * base; Photo and Camera receive the shared sender, Location and File only the conversation.
     */
    protected List<BaseAction> createActions() {
        List<BaseAction> actionList = new ArrayList<>();
        actionList.add(new PhotoAction(getActivity(), messageSender,
                conversation));
        actionList.add(new CameraAction(getActivity(), messageSender,
                conversation));
        actionList.add(new LocationAction(getActivity(), conversation));
        actionList.add(new FileAction(getActivity(), conversation));
        return actionList;
    }

    private void initViews() {
        bindViews(rootView);
        bindListeners();
        // Reads conversation.draftMessage, so setConversation must already have been called.
        setupEditText();
        setupVoiceTouch();
        // With false, the text is kept and only the send/more button choice is computed.
        resetInput(false);
        actions.addAll(createActions());
        // Example of the round trip: a request code 0x0203 decodes in onActivityResult to index 2
        // - 1 = 1 (Camera), which receives 0x03.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setRequestCodeBase(i);
        }
    }

    private void bindViews(View view) {
        this.bottomLayout = (LinearLayout) view.findViewById(R.id.messageActivityBottomLayout);
        this.textMessageLayout = view.findViewById(R.id.textMessageLayout);
        this.textMessageButton = view.findViewById(R.id.buttonTextMessage);
        this.audioButton = view.findViewById(R.id.buttonAudioMessage);
        this.moreButton = view.findViewById(R.id.buttonMoreFuntionInText);
        this.emojiButton = view.findViewById(R.id.buttonEmojiMessage_);
        this.keyboardButton = view.findViewById(R.id.buttonTextMessage_);
        this.sendButton = view.findViewById(R.id.buttonSendMessage);
        this.editText = (EditText) view.findViewById(R.id.editTextMessage);
        this.audioRecordButton = (TextView) view.findViewById(R.id.audioRecord);
        this.emoticonPicker = (MyEmoticonPickerView) view.findViewById(R.id.emoticon_picker_view);
        // Emoji picks and the picker's delete key go to faceListener, which edits editText at the
        // cursor.
        emoticonPicker.setOnFacePprateListener(faceListener);

        // The bar starts in text mode, with the voice toggle shown and both switch-back buttons
        // hidden.
        textMessageButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.GONE);
        audioButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        this.textMessageButton.setOnClickListener(clickListener);
        this.audioButton.setOnClickListener(clickListener);
        this.emojiButton.setOnClickListener(clickListener);
        this.sendButton.setOnClickListener(clickListener);
        this.moreButton.setOnClickListener(clickListener);
        this.keyboardButton.setOnClickListener(clickListener);
    }

    /**
     * Closes the emoji and action panels first and cancels their pending shows, so only one panel
     * plus the keyboard can end up open.
     */
    private void showTextInput(boolean showKeyboard) {
        //texMessageLayout 显示，音频录制布局消失，切换按钮消失等
        hideEmoticon();
        hideActions();
        this.audioRecordButton.setVisibility(View.GONE);
        this.editText.setVisibility(View.VISIBLE);
        this.textMessageButton.setVisibility(View.GONE);
        this.audioButton.setVisibility(View.VISIBLE);

        this.textMessageLayout.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            // The keyboard is shown 200 ms later, leaving time for the other panels to close
            // first.
            this.handler.postDelayed(showKeyboardRunnable, 200);
        } else {
            hideKeyboard();
        }

        this.emojiButton.setVisibility(View.VISIBLE);

        this.keyboardButton.setVisibility(View.GONE);
    }

    private void sendTextMessage() {
        // Sending is refused with a toast once the user has left or been removed from the
        // conversation.
        if (conversation.status() == Conversation.ConversationStatus.QUIT
                || conversation.status() == Conversation.ConversationStatus.KICKOUT) {
            ToastUtil.showToast("您已经被移除讨论组");
            return;
        }
        String text = EmojiParser.toText(editText.getText());
        // Blank text and text longer than 5000 characters after trimming are dropped without
        // notice; the input is left as it is.
        if (text.trim().length() <= 0 || text.trim().length() > 5000) {
            return;
        }

        Message message;
        if (atMembers.size() > 0) {
            Map<Long, String> atMembers = new HashMap<>();
            String[] strs = text.split("\u2005");
            for (int i = 0; i < strs.length; i++) {
                strs[i] = strs[i].substring(Math.max(0, strs[i].lastIndexOf("@"))) + "\u2005";
                if (this.atMembers.containsKey(strs[i])) {
                    // substring(1, length - 1) strips the leading "@" and the trailing separator
                    // to leave the bare name.
                    atMembers.put(this.atMembers.get(strs[i]), strs[i].substring(1,
                            strs[i].length() - 1));
                    System.out.println(this.atMembers.get(strs[i])
                            + "---"
                            + strs[i].substring(1, strs[i].length() - 1));
                }
            }
            message = messageBuilder.buildTextMessage(text, atMembers);
        } else {
            message = messageBuilder.buildTextMessage(text);
        }
        // Clearing here fires afterTextChanged, which stores an empty draft; handleSuccess later
        // relies on this empty field to know that no new text was typed.
        editText.setText("");
        message.sendTo(conversation, messageSendCallback);
    }

    private void setupEditText() {
        // A saved draft is turned back into emoji spans, and the cursor is placed at its end.
        if (!TextUtils.isEmpty(conversation.draftMessage())) {
            String text = EmojiManager.getInstance(getActivity()).convertText(conversation.draftMessage());
            SpannableString sp = EmojiParser.toSpannable(getActivity(), text);
            editText.setText(sp);
            editText.setSelection(editText.getText().length());
            editText.requestFocus();
        }
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Any touch-down on the field switches to text mode; returning false keeps the normal
        // cursor and selection handling.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        showTextInput(true);
                    }
                }
                return false;
            }
        });
        // The send button depends on focus as well as on text, so it is recomputed on every focus
        // change.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setHint("");
                updateSendButton(editText);
            }
        });

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当Conversation类型为群组时，启动@功能
                if (!TextUtils.isEmpty(s.toString())
                        && conversation.type() == 2) {
                    // Only a single typed "@" matches; the substring is exactly the inserted text,
                    // so a paste such as "@x" does not open the picker. The picker returns under
                    // request code 18.
                    if ("@".equals(s.toString().substring(start, start + count))) {
                        Intent intent = new Intent(getActivity(), AtMemberActivity.class);
                        intent.putExtra("conversation", conversation);
                        startActivityForResult(intent, 18);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton(editText);
                int selectionEnd = editText.getSelectionEnd();
                // The watcher is detached while trimming so its own deletions don't re-enter it.
                // Characters just before the cursor are removed one by one until the display width
                // is within 5000, and it is attached again before saving.
                editText.removeTextChangedListener(this);
                while (StringUtils2.getDisplayWidth(s.toString()) > 5000 && selectionEnd > 0) {
                    s.delete(selectionEnd - 1, selectionEnd);
                    --selectionEnd;
                }
                editText.setSelection(selectionEnd);
                editText.addTextChangedListener(this);
                // The draft is saved as plain text on every change, so it persists until a send
                // clears it.
                String input = EmojiParser.toText(editText.getText());
                conversation.updateDraftMessage(input.toString().trim());
            }
        });

        this.editText.setOnKeyListener(keyListener);
    }

    public void addAtMember(long uid, String member) {
        if (member == null || member.length() == 0 || uid == 0) {
            editText.append("");
        } else {
            String name = "@" + member + "\u2005";
            if (!editText.getText().toString().contains(name)) {
                if (uid != 0) {
                    if (editText.getText().toString().endsWith("@")) {
                        editText.append(name.substring(1));
                    } else {
                        editText.append(name);
                    }
                    atMembers.put(name, uid);
                }
            }
            editText.setSelection(editText.getText().length());
            showTextInput(true);
        }
    }

    /**
     * Must be called before the fragment's activity is created, because setupEditText and
     * createActions read this field.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setCallback(com.alibaba.wukong.Callback<BaseMessageItem> callback) {
        this.sendCallback = callback;
    }

    /**
     * Shows the hold-to-talk button in place of the text field and closes keyboard, emoji and
     * actions.
     */
    private void switchToAudio() {
        this.editText.setVisibility(View.GONE);
        this.audioRecordButton.setVisibility(View.VISIBLE);
        hideKeyboard();
        hideEmoticon();
        hideActions();
        audioButton.setVisibility(View.GONE);
        textMessageButton.setVisibility(View.VISIBLE);
    }

    private void toggleActions() {
        // A null layout means the panel was never inflated, so the first tap always opens it.
        if (actionsLayout == null || actionsLayout.getVisibility() == View.GONE) {
            showActions();
        } else {
            hideActions();
        }
    }

    private void toggleEmoticon() {
        if (emoticonPicker == null || emoticonPicker.getVisibility() == View.GONE) {
            showEmoticon();
        } else {
            hideEmoticon();
        }
    }

    private void hideEmoticon() {
        handler.removeCallbacks(showEmoticonRunnable);
        if (emoticonPicker != null) {
            emoticonPicker.setVisibility(View.GONE);
        }
    }

    private void hideActions() {
        handler.removeCallbacks(showActionsRunnable);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Also cancels a pending delayed show so the keyboard does not pop back up after this
        // call.
        handler.removeCallbacks(showKeyboardRunnable);
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        this.editText.clearFocus();
    }

    /**
     * Same field and toggle visibility as showTextInput, but without touching panels or the
     * keyboard.
     */
    private void resetInputState() {
        this.audioRecordButton.setVisibility(View.GONE);
        this.editText.setVisibility(View.VISIBLE);
        this.textMessageButton.setVisibility(View.GONE);
        this.audioButton.setVisibility(View.VISIBLE);
    }

    private void showEmoticon() {
        hideKeyboard();
        hideActions();
        resetInputState();
        // Focus is kept on the field so emoji inserts land at its cursor while the keyboard is
        // hidden.
        this.editText.requestFocus();
        this.handler.postDelayed(showEmoticonRunnable, 200);
        this.emojiButton.setVisibility(View.GONE);
        this.keyboardButton.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the action panel into bottomLayout on first use; the flag is reset so initActions
     * fills the newly inflated layout with buttons.
     */
    private void ensureActionsLayout() {
        if (actionsLayout == null) {
            View.inflate(getActivity(), R.layout.nim_message_activity_actions_layout, bottomLayout);
            actionsLayout = rootView.findViewById(R.id.actionsLayout);
            actionsInflated = false;
        }
        initActions();
    }

    private void showKeyboard(EditText editText, boolean moveCursorToEnd) {
        editText.requestFocus();
        if (moveCursorToEnd) {
            // move cursor to last
            editText.setSelection(editText.getText().length());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Inflates the panel if needed and closes the other inputs; the panel itself appears 200 ms
     * later.
     */
    private void showActions() {
        ensureActionsLayout();
        hideEmoticon();
        hideKeyboard();
        handler.postDelayed(showActionsRunnable, 200);
    }

    private void initActions() {
        if (!actionsInflated) {
            ButtonBarFactory.addButtonBar(rootView, actions);
            actionsInflated = true;
        }
    }

    private void resetInput(boolean isKeyboardOn) {
        if (isKeyboardOn) {
            this.editText.setText("");
        }

        updateSendButton(this.editText);
    }

    /**
     * Send appears only when the text has non-whitespace content and the field has focus;
     * otherwise the more button takes its place.
     */
    private void updateSendButton(EditText widget) {
        if (!TextUtils.isEmpty(StringUtils2.removeWhitespace(widget.getText().toString())) && widget.hasFocus()) {
            this.moreButton.setVisibility(View.GONE);
            this.sendButton.setVisibility(View.VISIBLE);
        } else {
            this.sendButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The runnable is made once and reused. Without force, hiding waits the double-tap timeout so
     * a second tap can still land; with force, it runs on the next loop.
     */
    public void postHideAll(boolean force) {
        if (hideActionsRunnable == null) {
            hideActionsRunnable = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideActions();
                    hideEmoticon();
                }
            };
        }

        long delay = force ? 0 : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(hideActionsRunnable, delay);
    }

    private void setupVoiceTouch() {
        // Three checks run on every touch event: at least 10 MB free, the 300 ms repeat guard and
        // a mounted external storage. A failed check returns false, and a refused ACTION_DOWN
        // means the rest of that gesture is not delivered.
        audioRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println(event.getAction());
                boolean result = false;
                if (getFreeSpace() < 10) {
                    Logger.logDebug(TAG, "sdcard no memory ");
                    ToastUtil.showToast(R.string.media_no_memory);
                    return result;
                }

                if (System.currentTimeMillis() - lastClickTime <= 300) {
                    Logger.logDebug(TAG, "Invalid click ");
                    lastClickTime = System.currentTimeMillis();
                    return result;
                }

                if (!isSdCardMounted()) {
                    ToastUtil.showToast(R.string.media_ejected);
                    return result;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing or cancelling outside the button counts as a cancel rather
                        // than a send.
                        stopRecording(isTouchOutside(v, event));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside while recording switches the hint and button text to
                        // release-to-cancel; moving back in restores them.
                        if (isTouchOutside(v, event) && recording) {
                            if (hintPopup == null) {
                                return result;
                            }
                            tvCancel.setText(R.string.chatfooter_cancel_rcd_release);
                            audioRecordButton.setText(R.string.chatfooter_cancel_rcd_release);
                            cancelArea.setVisibility(View.VISIBLE);
                            recordAnimArea.setVisibility(View.GONE);
                        } else {
                            tvCancel.setText(R.string.chatfooter_cancel_rcd);
                            audioRecordButton.setText(R.string.chatfooter_releasetofinish);
                            cancelArea.setVisibility(View.GONE);
                            recordAnimArea.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Consuming the event keeps move and up events coming to this listener for the
                // rest of the press.
                result = true;
                return result;
            }
        });
    }

    /**
     * Marks recording, starts the sender's recording, gives haptic and audible feedback, then
     * shows the hint. recordStartTime is what stopRecording measures against for the one-second
     * minimum.
     */
    private void startRecording() {
        this.recording = true;
        audioRecordButton.setText(R.string.record_audio_end);
        audioRecordButton.setBackgroundResource(R.drawable.nim_message_input_edittext_box_pressed);
        messageSender.benginAudioRecordAndSend(conversation);
        vibrate(50);
        recordStartTime = System.currentTimeMillis();
        playTone(ToneGenerator.TONE_PROP_BEEP, 200);

        // The beep is cut off after 200 ms, however long it was started for.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                stopTone();
            }
        }, 200);
        // Passes the screen height minus the button height as the space left above the button.
        showRecordHint(getScreenSize()[1] - audioRecordButton.getHeight());
    }

    /**
     * Example at density 2: winHeight is 360 px and pY 100 px; with y = 1820 the popup top is 100
     * + (1820 - 360) / 2 = 830. When y + pY is below winHeight, y becomes -1.
     */
    public final void showRecordHint(int y) {
        int winHeight = ResourceHelper.dpToPx(getActivity(), 180);// 整个提示框的高度
        int pY = ScreenUtil.dpToPx(getActivity(), 50.0F);
        if ((y + pY) < winHeight) {
            y = -1;
        } else {
            y = pY + (y - winHeight) / 2;
        }

        if (hintPopup == null) {
            hintPopup = new PopupWindowHolder(View.inflate(getActivity(), R.layout.voice_rcd_hint_window2, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            amplitudeImage = (ImageView) this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_anim);
            recordAnimArea = this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_anim_area);
            cancelArea = this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_cancel_area);
            tvCancel = (TextView) this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_cancel_text);
            ivCancelIcon = (ImageView) this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_cancel_icon);
            loadingArea = this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_loading);
            recordingArea = this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_rcding);
            tooShortArea = this.hintPopup.getContentView().findViewById(R.id.voice_rcd_hint_tooshort);
            tvNormalWording = (TextView) this.hintPopup.getContentView().findViewById(R.id.voice_rcd_normal_wording);
            voiceCountText = (TextView) this.hintPopup.getContentView().findViewById(R.id.voice_rcd_normal_count);
        }

        // With y == -1 the popup is not shown and neither timer starts, so stopRecording finds no
        // timers to cancel for this press.
        if (y != -1) {
            tooShortArea.setVisibility(View.GONE);
            recordingArea.setVisibility(View.GONE);
            loadingArea.setVisibility(View.VISIBLE);
            hintPopup.showAtLocation(audioRecordButton, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
            scheduleTimer = new Timer();
            recordTimer = new RecordCountdownTimer(60 * 1000, 1000);
            recordTimer.start();
            // First tick at once, then every 300 ms, each handed to uiHandler because this runs on
            // the timer's own thread.
            scheduleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(100);
                }
            }, 0, 300);
        }

        // Switches from the loading area to the recording area right after showing, whether or not
        // the popup went up.
        loadingArea.setVisibility(View.GONE);
        recordingArea.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the popup and restores the default area visibility, so the next showRecordHint
     * starts from the recording view.
     */
    public final void resetRecordingUi() {
        if (hintPopup != null) {
            hintPopup.dismiss();
            recordingArea.setVisibility(View.VISIBLE);
            loadingArea.setVisibility(View.GONE);
            tooShortArea.setVisibility(View.GONE);
            cancelArea.setVisibility(View.GONE);
            recordAnimArea.setVisibility(View.VISIBLE);
        }

        audioRecordButton.setText(R.string.record_audio);
    }

    /**
     * The button stays disabled until message 1 arrives 500 ms later, which dismisses the hint and
     * re-enables it.
     */
    public synchronized void showTooShort() {
        Logger.logDebug(TAG, "CCPChatFooter voice to short , then set enable false");
        audioRecordButton.setEnabled(false);
        if (hintPopup != null) {
            tooShortArea.setVisibility(View.VISIBLE);
            recordingArea.setVisibility(View.GONE);
            loadingArea.setVisibility(View.GONE);
        }

        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Scans brackets from the lowest, sets the icon for the first one holding the value and
     * returns; a value outside every bracket changes nothing.
     */
    public void updateAmplitude(double amplitude) {
        for (int i = 0; i < amplitudeIcons.length; ++i) {
            if (amplitude >= amplitudeThresholds[i] && amplitude < amplitudeThresholds[i + 1]) {
                Logger.logDebug(TAG, "Voice rcd amplitude " + amplitude);
                amplitudeImage.setBackgroundDrawable(ResourceHelper.getDrawable(getActivity(), amplitudeIcons[i]));
                if (amplitude == -1 && hintPopup != null) {
                    hintPopup.dismiss();
                    loadingArea.setVisibility(View.VISIBLE);
                    recordingArea.setVisibility(View.GONE);
                    tooShortArea.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    /**
     * Does nothing when the system gives no vibrator service.
     */
    public synchronized void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        vibrator.vibrate(ms);
    }

    public void stopTone() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /**
     * Created on first use with a volume scaled to the music stream, e.g. level 7 of 15 gives 46.
     * If construction throws, the field stays null and creation is tried again on the next
     * playTone.
     */
    private void initToneGenerator() {
        AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (toneGenerator == null) {
            try {
                int nRingVolume = (int) ((mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, nRingVolume);
            } catch (RuntimeException e) {
                Logger.logDebug("ChatMessageTransmitter", "Exception caught while creating local tone generator: " + e);
                toneGenerator = null;
            }
        }
    }

    /**
     * Lazy creation and playback share toneLock; when no generator can be made, the tone is
     * skipped and only logged.
     */
    public void playTone(int tone, int durationMs) {
        synchronized (toneLock) {
            initToneGenerator();
            if (toneGenerator == null) {
                Logger.logDebug("ChatMessageTransmitter", "playTone: mToneGenerator == null, tone: " + tone);
            } else {
                toneGenerator.startTone(tone, durationMs);
            }
        }
    }

    /**
     * Outside means left or right of the view, or more than 40 px above its top; e.g. a view at y
     * = 500 counts a touch at raw y 455 as outside, and any point below the view as inside.
     */
    private static boolean isTouchOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0]
                || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40;
    }

    /**
     * Timers are cancelled first so no tick or countdown fires after the decision. Presses shorter
     * than 1000 ms are cancelled and shown as too short; the button text and background are reset
     * in every case.
     */
    private void stopRecording(boolean isCanceld) {
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }

        if (recordTimer != null) {
            recordTimer.cancel();
        }

        long duration = System.currentTimeMillis() - recordStartTime;
        // Cleared so a second stop for the same press cannot measure against an old start time.
        recordStartTime = 0;
        if (recording) {
            recording = false;
            if (isCanceld) {
                // 取消发送
                messageSender.cancelAudioSend();
                resetRecordingUi();
            } else if (duration < 1000) {
                // 录音时间过短
                messageSender.cancelAudioSend();
                showTooShort();
            } else {
                // 正常发送逻辑
                messageSender.endAudioSend();
                resetRecordingUi();
            }
        }

        audioRecordButton.setText(R.string.record_audio);
        audioRecordButton.setBackgroundResource(R.drawable.nim_message_input_edittext_box);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; the member picker and action results share the same
        // method.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 18:
                    // Each returned user is added as a mention; the string id is converted with
                    // Utils.toLong, and addAtMember skips a uid of 0.
                    List<User> users = (List<User>) data.getSerializableExtra("atUserList");
                    if (users != null && users.size() > 0) {
                        for (User u : users) {
                            addAtMember(Utils.toLong(u.getUserId()), u.getUserName());
                        }
                    }
                    break;
            }

            // Reads bits 8-15 of the request code. For the picker code 18 this is 0, so the method
            // returns after adding mentions; for 0x0203 it is 2, which becomes action index 1.
            int actionIndex = (requestCode << 16) >> 24;
            if (actionIndex == 0) {
                return;
            }

            actionIndex--;
            if (actionIndex < 0 |  actionIndex >= actions.size()) {
                Logger.logDebug(TAG, "request code out of actions' range");
                return;
            }

            BaseAction action = actions.get(actionIndex);
            if (action != null) {
                // The action receives only the low 8 bits, its own request code without the index.
                action.onActivityResult(requestCode & 0xff, resultCode, data);
            }
        }
    }

    /**
     * Free space on external storage in whole megabytes, e.g. 25,600 free blocks of 4096 bytes
     * give 100.
     */
    public long getFreeSpace() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize / 1024 / 1024;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Index 0 holds the width and index 1 the height, both in pixels.
     */
    private int[] getScreenSize() {
        int[] size = new int[2];
        if (getActivity() instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            size[0] = dm.widthPixels;
            size[1] = dm.heightPixels;
        } else {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            size[0] = display.getWidth();
            size[1] = display.getHeight();
        }
        return size;
    }

    /**
     * Drives the seconds counter in the hint and ends the recording when time runs out.
     */
    private class RecordCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总时间
         * @param countDownInterval 计时间隔
         */
        public RecordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { // 当计时完毕时调用
            // On timeout the counter shows the full 60 seconds and the recording is sent as a
            // normal one.
            voiceCountText.setText("60\"");
            stopRecording(false);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 当间隔时间到后调用他
            // Whole seconds left, rounded down, e.g. 45,300 ms shows 45".
            long second = millisUntilFinished / 1000;
            voiceCountText.setText(second + "\"");
        }
    }
}
