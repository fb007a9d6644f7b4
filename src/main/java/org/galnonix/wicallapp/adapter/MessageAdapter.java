/*
 * Binds a list of MessageData chat messages to rows inflated from the message_list layout. getView
 * reuses a ViewHolder stored in each row's tag, lines the bubble up by sender through
 * setAlignment, then shows either the text or, for messages whose text begins with "file:", a
 * thumbnail or type icon. The list is held by reference and shared with the caller. The add
 * methods append to it without calling notifyDataSetChanged, so the caller must do that before new
 * rows appear.
 */
package org.galnonix.wicallapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.galnonix.wicallapp.MessageData;
import org.galnonix.wicallapp.R;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Not copied, so changes made by the caller show up here too; getCount and getItem treat null
	 * as empty, but both add methods need a non-null list.
	 */
	private final List<MessageData> chatMessages;

	/**
	 * Used only to get the inflater service and the resources for the file-type icons.
	 */
	private Activity context;

	public MessageAdapter(Activity context, List<MessageData> chatMessages) {

		this.context = context;
		this.chatMessages = chatMessages;
	}

	public int getCount() {
		return chatMessages != null ? chatMessages.size() : 0;
	}

	public MessageData getItem(int position) {
		return chatMessages != null ? chatMessages.get(position) : null;
	}

	/**
	 * The position is the id, so ids shift when items are inserted before a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so every view the holder touches is reset on each call: visibility, tags
	 * and image are set in both branches, and setAlignment sets both sides' rules.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		final MessageData chatMessage = getItem(position);
		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Only a fresh row is inflated and searched with findViewById; a recycled row already
		// carries its holder in the tag.
		if (convertView == null) {
			// With a null parent, the root's layout_* attributes from XML are not applied against
			// the list.
			convertView = vi.inflate(R.layout.message_list, null);

			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean myMsg = chatMessage.getIsme();
		setAlignment(holder, myMsg);
		Log.i("wicallrohit","chat message content is " +chatMessage.getMessage());
		holder.txtInfo.setText(chatMessage.getDate());
		// Any message not starting with "file:" is shown as plain text, including empty text.
		if (!chatMessage.getMessage().startsWith("file:")) {
			holder.thumbnail.setVisibility(ImageView.GONE);
			holder.txtMessage.setVisibility(LinearLayout.VISIBLE);	
			holder.txtMessage.setText(chatMessage.getMessage());
			// The marker "textview" sets text rows apart from file rows, whose txtMessage tag is
			// the URI itself.
			holder.txtMessage.setTag(("textview").toString());
		}else{
			// File messages show a thumbnail or a type icon instead of text
			holder.txtMessage.setTag(chatMessage.getMessage());
			holder.thumbnail.setVisibility(ImageView.VISIBLE);
			holder.txtMessage.setVisibility(LinearLayout.GONE);	
			Uri fileuri = Uri.parse(chatMessage.getMessage());
			File fileimg = new File(fileuri.getPath());	
			if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("gif") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("bmp") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("png") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("tiff") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpg") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("jpeg")){
				// The full file is decoded, then scaled and centre-cropped to 60 by 60 pixels.
				Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fileimg.toString()), 
								 60, 60);
							
				holder.thumbnail.setImageBitmap(ThumbImage);
				// Every file branch stores the full message URI on the image view's tag.
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp4") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("avi") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mov") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("flv") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("wma")){
				// If no frame can be read, this returns null and the image view shows nothing.
				Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(fileimg.toString(),
				                        MediaStore.Video.Thumbnails.MINI_KIND);
				holder.thumbnail.setImageBitmap(thumbnail);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pdf")){
				// Document types get a fixed bundled icon, decoded from resources on each bind.
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_icon);
				holder.thumbnail.setImageBitmap(icon);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("ppt") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("pptx")){
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ppt_icon);
				holder.thumbnail.setImageBitmap(icon);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("doc") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("docx")){
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.word_icon);
				holder.thumbnail.setImageBitmap(icon);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xls") || FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("xlsx")){
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.excel_icon);
				holder.thumbnail.setImageBitmap(icon);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else if(FilenameUtils.getExtension(fileimg.toString()).toLowerCase().equals("mp3")){
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp3);
				holder.thumbnail.setImageBitmap(icon);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}else{
				// Clearing the image stops a recycled row from keeping the picture of an earlier
				// message.
				holder.thumbnail.setImageDrawable(null);
				holder.thumbnail.setTag(chatMessage.getMessage());
			}
			Log.i("wicallrohit","Text message is simple pic " +FilenameUtils.getExtension(fileimg.toString()).toLowerCase());
		}
		return convertView;
	}

	/**
	 * The caller must call notifyDataSetChanged afterwards so the list redraws.
	 */
	public void add(MessageData message) {
		chatMessages.add(message);
	}

	public void add(List<MessageData> messages) {
		chatMessages.addAll(messages);
	}

	/**
	 * Other users' messages get in_message_bg and right gravity; the user's own get out_message_bg
	 * and left gravity. Passing 0 to addRule removes the opposite-side rule a previous bind may
	 * have set, otherwise a recycled row could hold both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT
	 * at once.
	 */
	private void setAlignment(ViewHolder holder, boolean isMe) {
		if (!isMe) {//if its me or other user sending the message,change the background of message accordingly
			holder.contentWithBG.setBackgroundResource(R.drawable.in_message_bg);//Other
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams)holder.contentWithBG.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.contentWithBG.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams lp =
					(RelativeLayout.LayoutParams)holder.content.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.content.setLayoutParams(lp);
			layoutParams = (LinearLayout.LayoutParams)holder.txtMessage.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.txtMessage.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams)holder.txtInfo.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.txtInfo.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams)holder.thumbnail.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.thumbnail.setLayoutParams(layoutParams);
		} else {
			holder.contentWithBG.setBackgroundResource(R.drawable.out_message_bg);//my side
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams)holder.contentWithBG.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.contentWithBG.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams lp =
					(RelativeLayout.LayoutParams)holder.content.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.content.setLayoutParams(lp);
			layoutParams = (LinearLayout.LayoutParams)holder.txtMessage.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.txtMessage.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams)holder.txtInfo.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.txtInfo.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams)holder.thumbnail.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.thumbnail.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Called once per inflated row; the results are cached in the row's tag.
	 */
	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
		holder.content = (LinearLayout) v.findViewById(R.id.content);
		holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
		holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
		holder.thumbnail = (ImageView) v.findViewById(R.id.thumbnail); 
		return holder;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static 	class ViewHolder{
		public TextView txtMessage;
		public TextView txtInfo; //Used to show date
		public LinearLayout content;
		public LinearLayout contentWithBG;
		public ImageView thumbnail;
	}

}
