/*
 * Feeds a RecyclerView chat list from an in-memory list of BaseMessage, choosing a text or an
 * audio row layout from each message's TypeMessage. Callers fill and change the list through
 * setMessageList, addInitFirst, addFirst, addLast, delete and update, which call
 * notifyDataSetChanged whenever they change it, so every row is rebound; of these only addFirst
 * also writes the message as a row of the BaseMessageDB table through DatosChats. Binding compares
 * each message with the next entry to decide whether it starts a new day, then passes the message,
 * context, position and the optional listeners to the row's holder. Text rows style the bubble by
 * whether the origin is an operator; audio rows turn the message body into a base64 MP3 data URI
 * played by a MediaPlayer owned by the holder, with a play/pause button and a percentage progress
 * refreshed once a second.
 */
package ralvorio.com.tdrver.Fragments.Chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ralvorio.com.tdrver.Bds.DatosChats;
import ralvorio.com.tdrver.Entitys.BaseMessage;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.DateUtils;

/**
 * Displays text messages and audio messages in different layouts.
 * These two view types can be managed by {@link #VIEW_TYPE_USER_MESSAGE} and
 * {@link #VIEW_TYPE_AUDIO_MESSAGE}.
 */
class OpenChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context recibido por medio del constructor
     */
    private Context mContext;

    /**
     * Click listeners which have to be implemented
     * by the parent activity or fragment.
     */
    interface OnItemClickListener {
        /**
         * Fired by a click on either a text row or an audio row, with the message bound to that
         * row.
         */
        void onUserMessageItemClick(BaseMessage baseMessage);
        /**
         * Fired only from AdminMessageHolder's row click.
         */
        void onAdminMessageItemClick(BaseMessage baseMessage);
    }
    interface OnItemLongClickListener {
        /**
         * The position is the adapter position captured when the row was bound, not read again at
         * click time.
         */
        void onBaseMessageLongClick(BaseMessage baseMessage, int position);
    }
    /**
     * Both listeners are optional; holders attach their row handlers only when the listener is
     * non-null at bind time.
     */
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    private final static String Tag="OpenChatAdapter";


    /**
     * View type for normal user message
     */
    private static final int VIEW_TYPE_USER_MESSAGE = 1;

    /**
     * View type for audio message
     */
    private static final int VIEW_TYPE_AUDIO_MESSAGE = 2;



    /**
     * Index 0 is the front, where addFirst and addInitFirst insert; onBindViewHolder treats the
     * entry after a position as the earlier message when checking for a day change.
     */
    private List<BaseMessage> mMessageList;
    /**
     * Created once per adapter and used only by addFirst to get a writable database.
     */
    private final DatosChats mDatosChats;
    /**
     * Holds the database from the most recent addFirst call.
     */
    private SQLiteDatabase db;

    /**
     * The current day of the month is read here and passed to DatosChats, so it is fixed for the
     * life of this adapter.
     */
    OpenChatAdapter(Context baseContext) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        mMessageList = new ArrayList<>();
        mDatosChats = new DatosChats(baseContext, day);
        mContext=baseContext;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    /**
     * Sets (initialize) the list of messages to this adapter.
     *
     * @param messageList The new list of messages, empty the previous list.
     */
    void setMessageList(List<BaseMessage> messageList) {
        // The given list itself is kept, not copied, so later adds, removals and replacements made
        // here also change the caller's list.
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * A message will be added to the front of a list of messages.
     */
    void addInitFirst(BaseMessage message) {
        // Shows a message at the front without saving it, unlike addFirst.
        mMessageList.add(0, message);
        notifyDataSetChanged();
    }

    /**
     * Adds the message at the front and then stores it, so the row appears even when the database
     * write fails.
     */
    void addFirst(BaseMessage message) {
        mMessageList.add(0, message);
        notifyDataSetChanged();
        try {
            db = mDatosChats.getWritableDatabase();
            ContentValues regInsert = new ContentValues();

            // Each column takes the matching BaseMessage getter; the ten column names must match
            // the BaseMessageDB table defined by DatosChats.
            regInsert.put("Id", message.getId());
            regInsert.put("IdDestino", message.getIdDestino());
            regInsert.put("IdOrigen", message.getIdOrigen());
            regInsert.put("Message", message.getMessage());
            regInsert.put("NickName", message.getNickName());
            regInsert.put("DateCreate", message.getDateCreate());
            regInsert.put("TypeDestino", message.getTypeDestino());
            regInsert.put("TypeMessage", message.getTypeMessage());
            regInsert.put("Visto", message.getVisto());
            regInsert.put("TypeOrigen", message.getTypeOrigen());

            db.insert("BaseMessageDB", null, regInsert);
        } catch (Exception ex) {
            // Insert errors are logged and swallowed; the message stays in the list either way.
            Log.e(Tag, ex.getMessage());
        }
    }

    /**
     * A message will be  added to the back of a list of messages
     */
    void addLast(BaseMessage message) {
        // Appends to the back without saving it.
        mMessageList.add( message);
        notifyDataSetChanged();
    }

    /**
     * The message with the given id will be removed from the list of messages
     */
    void delete(String messageId) {
        // Only the first message with a matching id is removed; a null messageId matches a message
        // whose id is also null through the == test.
        for (BaseMessage message : mMessageList) {
            if (message.getId() == messageId || (messageId != null && messageId.equals(message.getId()))) {
                mMessageList.remove(message);
                notifyDataSetChanged();
                // Stopping right after the removal is required, because going on with the for-each
                // over a list just changed would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * The message with the same id will be replaced by the given one.
     */
    void update(BaseMessage message) {
        // The match keeps its index, so the row stays in place; when no id matches, nothing is
        // added and no refresh happens.
        for (int index = 0; index < mMessageList.size(); index++) {
            BaseMessage msg = mMessageList.get(index);
            if (message.getId() == msg.getId() || (message.getId() != null && message.getId().equals(msg.getId()))) {
                mMessageList.remove(index);
                mMessageList.add(index, message);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Rebinds every row without changing the list, for example after a message object was changed
     * in place.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_USER_MESSAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_open_chat_user, parent, false);
            return new UserMessageHolder(view);
        } else if (viewType == VIEW_TYPE_AUDIO_MESSAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_open_chat_audio, parent, false);
            return new AudioMessageHolder(view);
        } else {
            // An unknown type gets an empty row; onBindViewHolder binds nothing to it.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns VIEW_TYPE_USER_MESSAGE for "TEXTO" and VIEW_TYPE_AUDIO_MESSAGE for "AUDIO"; the
        // match is exact and case-sensitive.
        final BaseMessage message = mMessageList.get(position);
        // Logs the whole list each time a row's type is asked for.
        Log.d(Tag, mMessageList.toString());

        // A null entry or an unrecognised TypeMessage returns -1. onCreateViewHolder has no layout
        // for -1 and gives it an empty row.
        if (message == null) {
            return -1;

        }

        if (message.getTypeMessage()!=null && message.getTypeMessage().equals("TEXTO")) {
            return VIEW_TYPE_USER_MESSAGE;
        } else if (message.getTypeMessage()!=null &&  message.getTypeMessage().equals("AUDIO")) {
            return VIEW_TYPE_AUDIO_MESSAGE;
        } else {
            // This message type is unknown.
            return -1;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseMessage message = mMessageList.get(position);
        boolean isNewDay = false;

        // Check the day of the last message and current message.
        // If they are different, set isNewDay as true.
        // The variable isNewDay will decide to show the textview having date string.
        if (position < mMessageList.size() - 1) {
            // Example: with three messages, position 0 is compared with position 1 and position 1
            // with position 2, while position 2, the last, always gets isNewDay true in the branch
            // below.
            final BaseMessage prevMessage = mMessageList.get( position + 1);
            if (!DateUtils.hasSameDate(message.getDateCreate(), prevMessage.getDateCreate())) {
                isNewDay = true;
            }
        } else if (position == mMessageList.size() - 1) {
            isNewDay = true;
        }

        // The holder's own view type is used, so each cast matches the class onCreateViewHolder
        // built for that type; the -1 rows bind nothing.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_USER_MESSAGE:
                ((UserMessageHolder) holder).bind(mContext, message, isNewDay, mItemClickListener, mItemLongClickListener, position);
                break;
            case VIEW_TYPE_AUDIO_MESSAGE:
                ((AudioMessageHolder) holder).bind(mContext, message, isNewDay, mItemClickListener, mItemLongClickListener, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    /**
     * A view holder for normal user message
     */
    private class UserMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once in the constructor and reused each time the recycled holder is
         * rebound.
         */
        TextView dateText;
        TextView nicknameText;
        TextView messageText;
        ImageView profileImage;
        TextView timeText;
        TextView editedText;
        LinearLayout LayoutItemChatUser;

        /**
         * The ids are looked up in list_item_open_chat_user, the layout onCreateViewHolder
         * inflates for this holder.
         */
        UserMessageHolder(View itemView) {
            super(itemView);
            LayoutItemChatUser = (LinearLayout) itemView.findViewById(R.id.LayoutItemChatUser);
            nicknameText = (TextView) itemView.findViewById(R.id.text_open_chat_nickname);
            messageText = (TextView) itemView.findViewById(R.id.text_open_chat_message);
            editedText = (TextView) itemView.findViewById(R.id.text_open_chat_edited);
            timeText = (TextView) itemView.findViewById(R.id.text_open_chat_time);
            profileImage = (ImageView) itemView.findViewById(R.id.image_open_chat_profile);
        }

        /**
         * isNewDay is passed in by onBindViewHolder, and position is captured in the long-click
         * handler.
         */
        void bind(Context context, BaseMessage message, boolean isNewDay, @Nullable OnItemClickListener listener,
                  @Nullable OnItemLongClickListener longListener, int position) {
            // Only a nickname equal to "Yo" gets the openChatNicknameMe colour; any other value,
            // null included, gets openChatNicknameOther.
            if (message.getNickName() != null && message.getNickName().equals("Yo")) {
                nicknameText.setTextColor(ContextCompat.getColor (context, R.color.openChatNicknameMe));
            } else {
                nicknameText.setTextColor(ContextCompat.getColor(context, R.color.openChatNicknameOther));
            }
            // A null nickname is shown as "Yo" but keeps the other colour, since the colour test
            // above needs a non-null "Yo".
            nicknameText.setText(message.getNickName() == null ? "Yo" : message.getNickName());
            messageText.setText(message.getMessage());
            messageText.getMeasuredHeight();
            timeText.setText(DateUtils.formatTime(message.getDateCreate()));
            // Both branches set the background, the picture and the layout params, because a
            // recycled holder would otherwise keep the look of the row it showed before.
            if (message.getTypeOrigen().equals("OPERADOR")) {
                LayoutItemChatUser.setBackgroundResource(R.drawable.group_chat_op_background);
                profileImage.setImageResource(R.mipmap.ic_launcher);


                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels: the larger left margin of 50 pushes operator bubbles
                // toward the right edge.
                layoutParams.setMargins(50, 5, 10, 0);
                LayoutItemChatUser.setLayoutParams(layoutParams);
            } else {
                LayoutItemChatUser.setBackgroundResource(R.drawable.group_chat_admin_background);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The mirrored margins, 10 left and 50 right, push the non-operator bubbles toward
                // the left edge.
                layoutParams.setMargins(10, 5, 50, 0);
                LayoutItemChatUser.setLayoutParams(layoutParams);
                profileImage.setImageResource(R.mipmap.ic_asisten);
            }

            // This allows each item to react to click event on the item.

            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onUserMessageItemClick(message);
                    }
                });
            }

            // This allows each item to react to long click event on the item.
            if (longListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longListener.onBaseMessageLongClick(message, position);
                        // Returning true consumes the long press, so the row's plain click handler
                        // does not also fire.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Una clase de la vista para mostrar mensaje de administración.
     */
    private class AdminMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView dateText;

        AdminMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text_open_chat_message);
            dateText = (TextView) itemView.findViewById(R.id.text_open_chat_date);
        }

        /**
         * The date header is shown, with the formatted creation date, only when isNewDay is true,
         * and hidden with GONE otherwise so it takes no space.
         */
        void bind(final BaseMessage message, boolean isNewDay, final OnItemClickListener listener) {
            messageText.setText(message.getMessage());

            // Show the date when the message was received.
            if (isNewDay) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(DateUtils.formatDate(message.getDateCreate()));
            } else {
                dateText.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdminMessageItemClick(message);
                }
            });
        }
    }

    /**
     * Holds one MediaPlayer per holder, replaced on each bind, and drives ProbPlay and messageText
     * as a percentage readout of the playback position.
     */
    private class AudioMessageHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView nicknameText;
        TextView messageText;
        ImageView profileImage;
        TextView timeText;
        TextView editedText;
        ProgressBar ProbPlay;
        ImageView ImgPlay;

        /**
         * Set on each bind and used by the play button and by the progress task.
         */
        MediaPlayer player;
        /**
         * The handler that schedules the progress task is created in bind.
         */
        Handler seekHandler;
        /**
         * Re-posts itself every second while playback is below 100 percent.
         */
        Runnable updateSeekBarTime;


        /**
         * The ids are looked up in list_item_open_chat_audio, the layout onCreateViewHolder
         * inflates for this holder.
         */
        AudioMessageHolder(View itemView) {




            super(itemView);
            nicknameText = (TextView) itemView.findViewById(R.id.text_open_chat_nickname);
            messageText = (TextView) itemView.findViewById(R.id.text_open_chat_message);
            editedText = (TextView) itemView.findViewById(R.id.text_open_chat_edited);
            timeText = (TextView) itemView.findViewById(R.id.text_open_chat_time);
            profileImage = (ImageView) itemView.findViewById(R.id.image_open_chat_profile);
            ProbPlay=  (ProgressBar) itemView.findViewById(R.id.ProbPlay);
            ImgPlay= (ImageView) itemView.findViewById(R.id.ImgPlay);
            // messageText holds the playback percentage, not the message body, and starts at 0%.
            messageText.setText("0%");





        }


        void bind(Context context, BaseMessage message, boolean isNewDay, @Nullable OnItemClickListener listener,
                  @Nullable OnItemLongClickListener longListener, int position) {


            if (message.getNickName() != null && message.getNickName().equals("Yo")) {
                nicknameText.setTextColor(ContextCompat.getColor (context, R.color.openChatNicknameMe));
            } else {

                nicknameText.setTextColor(ContextCompat.getColor(context, R.color.openChatNicknameOther));
            }
            // The nickname text and colour follow the same rules as in UserMessageHolder.bind.
            nicknameText.setText(message.getNickName() == null ? "Yo" : message.getNickName());


            timeText.setText(DateUtils.formatTime(message.getDateCreate()));

            try {
                // The message body must be base64 MP3 data; it is joined to this prefix to form a
                // data URI that MediaPlayer can open as a data source.
                String dataType = "data:audio/mp3;base64,";
                String urlData = dataType+message.getMessage();
                // Each bind builds a new MediaPlayer for this holder and overwrites the field. The
                // player from an earlier bind of the same holder is released first.
                if (player != null)
                    player.release();
                player = new MediaPlayer();
                player.setDataSource(urlData);
                // prepare() is synchronous, so the audio is decoded before bind returns.
                player.prepare();

                seekHandler = new Handler();
                updateSeekBarTime = () -> {
                    if (player == null)
                        return;
                    // A zero duration is replaced by 1 so the percentage division below never
                    // divides by zero.
                    int totalDur = player.getDuration()==0 ? 1 : player.getDuration();
                    // Integer percentage: at 4500 ms into a 9000 ms clip it is 4500 * 100 / 9000 =
                    // 50.
                    int per =  (player.getCurrentPosition() * 100 / totalDur);
                    ProbPlay.setProgress( per);
                    messageText.setText( per+"%");
                    // Updates stop only once the percentage reaches exactly 100.
                    if (per!=100) {
                        seekHandler.postDelayed(updateSeekBarTime, 1000);
                    }
                };



                // Each tap toggles playback; starting also begins the once-a-second progress
                // updates.
                ImgPlay.setOnClickListener(v -> {
                    if (player == null)
                        return;
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                        seekHandler.post(updateSeekBarTime);
                    }

                });



            } catch (Exception ex) {
                // Any failure in building, loading or preparing the player is printed, and binding
                // goes on to attach the row listeners below.
                ex.printStackTrace();
            }


            // A click on an audio row reports through onUserMessageItemClick, the same callback
            // text rows use.
            if (listener != null) {
                itemView.setOnClickListener(v -> listener.onUserMessageItemClick(message));
            }

            if (longListener != null) {
                itemView.setOnLongClickListener(v -> {
                    longListener.onBaseMessageLongClick(message, position);
                    return true;
                });
            }

        }

        /**
         * Plays the given base64 MP3 at once with its own MediaPlayer, kept in a local variable
         * rather than the player field, so ProbPlay and the play button do not follow it.
         */
        public void PlayAudio(String base64EncodedString){
            try{
                String dataType = "data:audio/mp3;base64,";
                String urlData = dataType+base64EncodedString;
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(urlData);
                mp.prepare();
                mp.start();

            } catch (Exception ex){
                System.out.print(ex.getMessage());
            }

        }


    }
}
