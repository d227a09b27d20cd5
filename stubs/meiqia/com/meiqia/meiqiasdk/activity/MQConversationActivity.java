package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meiqia.meiqiasdk.R;

/**
 * Stand-in for the conversation screen of the Meiqia customer-service SDK (com.meiqia.meiqiasdk),
 * which no registry serves. A chat service can't be had here, so this is a plain conversation
 * screen whose messages stay on the phone. The photo, camera and mic buttons hand on to the
 * system's image picker, camera and sound recorder; a subclass puts its own checks in front of
 * them by overriding onClick and calling this one.
 */
public class MQConversationActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_VOICE = 3;

    private ArrayAdapter<String> messages;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mq_activity_conversation);
        messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messages_lv)).setAdapter(messages);
        input = findViewById(R.id.input_et);
        for (int id : new int[]{R.id.back_rl, R.id.send_text_btn, R.id.photo_select_btn, R.id.camera_select_btn, R.id.mic_select_btn}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.send_text_btn) {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) messages.add(text);
            input.setText("");
        } else if (id == R.id.photo_select_btn) {
            startForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PHOTO);
        } else if (id == R.id.camera_select_btn) {
            startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else if (id == R.id.mic_select_btn) {
            startForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_VOICE);
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.mq_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_PHOTO || requestCode == REQUEST_CAMERA) {
            messages.add(getString(R.string.mq_photo_message));
        } else if (requestCode == REQUEST_VOICE) {
            messages.add(getString(R.string.mq_voice_message));
        }
    }
}
