/*
 * Shows the signed-in user's phone number, avatar and a blurred copy of the avatar as the header
 * background, and sends menu taps either to their screens or, when no user is stored, to login.
 * User data comes from PreferenceStore, is refreshed from the server when the network is up, and
 * is redrawn on EventBus notices. Changing the avatar runs as a chain of activity results: pick or
 * shoot a photo, crop it, compress it under 300000 bytes, write it to a file and upload it.
 * cameraUri and cropUri carry Uris between those steps, and the user field decides every login
 * check.
 */
package com.ralvizo.hejing.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.activity.AboutActivity;
import com.ralvizo.hejing.activity.EditeActivity;
import com.ralvizo.hejing.activity.FaqListActivity;
import com.ralvizo.hejing.activity.LoginActivity;
import com.ralvizo.hejing.activity.MsgListActivity;
import com.ralvizo.hejing.activity.SetActivity;
import com.ralvizo.hejing.ble.DensityUtil;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.ble.ImageBlur;
import com.ralvizo.hejing.ble.ImageDisplay;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.NetworkUtil;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.view.CircleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonFragment extends BaseFragment {

    @BindView(R.id.set_person)
    ImageView setPerson;
    @BindView(R.id.head_person)
    CircleView headPerson;
    @BindView(R.id.message_person)
    LinearLayout messagePerson;
    @BindView(R.id.faq_person)
    LinearLayout faqPerson;
    @BindView(R.id.feed_person)
    LinearLayout feedPerson;
    @BindView(R.id.about_person)
    LinearLayout aboutPerson;
    @BindView(R.id.top)
    View top;

    /**
     * Shared parser for the user JSON the server returns.
     */
    private Gson gson = new Gson();
    /**
     * Last user read from PreferenceStore; null counts as logged out and makes every click handler
     * except about() open LoginActivity instead.
     */
    private User user;
    /**
     * Where the camera was told to write its photo; set in showAvatarPicker and read back when the
     * TAKE_PICTURE result arrives.
     */
    private Uri cameraUri = null;
    /**
     * Request codes let onActivityResult tell which step of the avatar chain has just finished.
     */
    protected static final int REQUEST_CHOOSE_PICTURE = 0;
    protected static final int REQUEST_TAKE_PICTURE = 1;
    private static final int REQUEST_CROP_PICTURE = 2;

    /**
     * Bound to the main looper so showUser can be called from network callbacks and still touch
     * views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap avatarBitmap = null;
    /**
     * Image that the crop step decodes if the crop result carries no bitmap: the crop output file
     * before Android N, otherwise the source image passed to startPhotoZoom.
     */
    private Uri cropUri = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the user once the base class has set up the view; the EventBus registration here
        // is paired with the unregister in onDestroyView.
        loadUserInfo();
        EventBus.getDefault().register(this);
    }

    Unbinder unbinder;
    @BindView(R.id.name)
    TextView name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields and @OnClick methods to the view that the base class returns;
        // unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * There are three cases: with no stored user the default avatar is drawn from an empty
     * address, offline the stored user is shown as it is, and online GET_USER is requested and a
     * reply that parses is saved to PreferenceStore and then shown. The user field is set from the
     * store before any request is made.
     */
    private void loadUserInfo() {
        user = PreferenceStore.getInstance().getUser();
        if (user == null) {
            ImageDisplay.getInstance().display("", headPerson, DensityUtil.dpToPx(getContext(), (headPerson.getWidth() / 2)));
        } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
            if (user != null) {
                showUser(user);
            }
        } else {
            ApiClient.forActivity(getActivity())
                    .get(Constant.GET_USER, new ResultCallback() {
                        @Override
                        public void onError(int code) {
                            // The error code is looked up in ErrorMessages to build the toast
                            // text.
                            showToast("获取用户信息失败," + ErrorMessages.messages.get(code));
                        }

                        @Override
                        public void onResult(String json) {
                            User user = null;
                            // A reply that fails to parse is only logged, so nothing is saved or
                            // shown.
                            try {
                                user = gson.fromJson(json, User.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (user != null) {
                                PreferenceStore.getInstance().saveUser(user);
                                showUser(user);
                            }
                        }
                    });
        }
    }

    private void showUser(final User userInfo) {
        // Posted to the main thread; a null user renders the logged-out state. An answer that
        // arrives after the page's views were released (name is null then) shows nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    return;
                }
                if (userInfo != null) {
                    name.setText(userInfo.getPhone());
                    ImageDisplay.getInstance().display(userInfo.getIcon(), headPerson, DensityUtil.dpToPx(getContext(), (headPerson.getWidth() / 2)));
                    // Loads the avatar again as a bitmap to build the header background: ImageBlur
                    // hands back a Drawable in msg.obj, which is set on top only while top is
                    // still bound, and the source bitmap is recycled afterwards.
                    ImageLoader.getInstance().loadImage(userInfo.getIcon(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                            if (bitmap != null) {
                                ImageBlur.blur(bitmap, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        Drawable drawable = (Drawable) msg.obj;
                                        if (top != null) {
                                            top.setBackground(drawable);
                                        }
                                        bitmap.recycle();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });


                } else {
                    name.setText(getString(R.string.login));
                    ImageDisplay.getInstance().display("", headPerson, DensityUtil.dpToPx(getContext(), (headPerson.getWidth() / 2)));
                    // The logged-out state also restores the default header image, replacing any
                    // blurred avatar.
                    top.setBackground(getResources().getDrawable(R.mipmap.me_bg_default));
                }
            }
        });

    }

    /**
     * Delivered on the main thread. LOGIN_NOTIFY reloads through loadUserInfo, which may call the
     * server; USER_NOTIFY only redraws what is already in PreferenceStore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue event) {

        if (event.value.equals(Constant.LOGIN_NOTIFY)) {
            loadUserInfo();
        } else if (event.value.equals(Constant.USER_NOTIFY)) {
            user = PreferenceStore.getInstance().getUser();
            showUser(user);
        }
    }

    /**
     * Tapping the avatar opens the photo chooser for a logged-in user and the login screen
     * otherwise.
     */
    @OnClick(R.id.head_person)
    public void updateHead() {
        if (user == null) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            showAvatarPicker();
        }
    }

    /**
     * Acts only when logged out; for a logged-in user a tap on the name does nothing.
     */
    @OnClick(R.id.name)
    public void name() {
        if (user == null) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @OnClick(R.id.set_person)
    public void set() {
        if (user == null) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getContext(), SetActivity.class));
        }
    }

    @OnClick(R.id.faq_person)
    public void faq() {
        if (user == null) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getContext(), FaqListActivity.class));
        }
    }

    @OnClick(R.id.message_person)
    public void message() {
        if (user == null) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getContext(), MsgListActivity.class));
        }

    }

    /**
     * The only menu entry that works without a login.
     */
    @OnClick(R.id.about_person)
    public void about() {

        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @OnClick(R.id.feed_person)
    public void feed() {
        if (user == null) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // EditeActivity is set up entirely through extras: the button label, an input height
            // of 175, the hint text, the form parameter name content, the FEED_BACK address to
            // send it to, and the title.
            Intent intent = new Intent(getContext(), EditeActivity.class);
            intent.putExtra("send", "提交");
            intent.putExtra("height", 175f);
            intent.putExtra("hint", "请写下您的宝贵意见");
            intent.putExtra("param", "content");
            intent.putExtra("url", Constant.FEED_BACK);
            intent.putExtra("title", "意见反馈");
            startActivity(intent);
        }
    }

    /**
     * Unregisters before unbinding. After unbind the bound fields are null, and showUser's check
     * on name relies on that for replies that arrive later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Item 0 picks an existing image from the media store and item 1 starts the camera; both end
     * in onActivityResult, which hands the image to startPhotoZoom.
     */
    protected void showAvatarPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("设置头像");
        String[] items = new String[]{"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
                        break;
                    case 1:
                        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Deleting first leaves the camera a fresh file; the name is new on each
                        // call anyway, because getPhotoTempPath(true) appends the current time.
                        File cameraFile = new File(getPhotoTempPath(true));
                        cameraFile.delete();
                        LogUtil.logInfo("----------> get photo temp path: " + cameraFile + " " + cameraFile.exists());
                        Uri tempUri = Uri.fromFile(cameraFile);
                        // Before Android N the file Uri goes to the camera directly. From N on, a
                        // MediaStore row is inserted with the file's path as DATA, and its content
                        // Uri is used instead, with read and write grants. Either way cameraUri
                        // records the Uri for the result.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                            cameraUri = tempUri;
                        } else {
                            ContentValues cv = new ContentValues(1);
                            cv.put(MediaStore.Images.ImageColumns.DATA, cameraFile.getAbsolutePath());
                            cameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                            LogUtil.logInfo(" -----> insert content uri: " + cameraUri);
                            getContext().grantUriPermission(getContext().getPackageName(), cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intentCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        }
                        startActivityForResult(intentCapture, REQUEST_TAKE_PICTURE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * With temp set, the name is hj_head.tmp followed by System.currentTimeMillis(), so each call
     * gives a new file; without it, the name is the fixed hj_head.jpg that is used for upload.
     * Before Android N both live in the public Pictures directory, and from N on in the app's
     * external cache directory.
     */
    private String getPhotoTempPath(boolean temp) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? temp ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/hj_head.tmp" + System.currentTimeMillis() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/hj_head.jpg" : temp ? getContext().getExternalCacheDir().getAbsolutePath() + "/hj_head.tmp" + System.currentTimeMillis() : getContext().getExternalCacheDir().getAbsolutePath() + "/hj_head.jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestName only makes the log line readable; unknown codes are logged by their number.
        String requestName = requestCode + "";
        switch (requestCode) {
            case REQUEST_CHOOSE_PICTURE:
                requestName = "CHOOSE_PICTURE";
                break;
            case REQUEST_TAKE_PICTURE:
                requestName = "TAKE_PICTURE";
                break;
            case REQUEST_CROP_PICTURE:
                requestName = "CROP_SMALL_PICTURE";
                break;
            default:
        }
        LogUtil.logInfo("-------> onActivityResult: " + requestName + " / " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : ("RESULT_CANCELED" + "/" + resultCode)) + " / " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result ends the chain. The camera branch uses the stored cameraUri rather
        // than data, and only the crop branch checks data for null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_PICTURE:
                    startPhotoZoom(data.getData());
                    break;
                case REQUEST_TAKE_PICTURE:
                    startPhotoZoom(cameraUri);
                    break;
                case REQUEST_CROP_PICTURE:
                    if (data != null) {
                        handleCropResult(data);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    protected void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop scaled to 200 by 200 pixels in JPEG. Before Android N the crop
        // writes to a new temp file whose Uri becomes cropUri, and no bitmap is returned. From N
        // on the bitmap is requested in the result and a chooser is shown, while cropUri keeps the
        // source image. handleCropResult relies on this split.
        LogUtil.logInfo("-------> startPhotoZoom: " + uri);
        cropUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra("return-data", false);
            cropUri = Uri.fromFile(new File(getPhotoTempPath(true)));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        } else {
            intent.putExtra("return-data", true);
            intent = Intent.createChooser(intent, "裁剪图片");
        }
        startActivityForResult(intent, REQUEST_CROP_PICTURE);
    }

    protected void handleCropResult(Intent data) {
        // The bitmap returned under data is used first; without one, the image behind cropUri is
        // decoded, and any failure there leaves bitmap null and ends in the failure toast.
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            try {
                LogUtil.logInfo("-----> use last crop uri to decode bitmap: " + cropUri);
                try (InputStream in = getContext().getContentResolver().openInputStream(cropUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // Compresses at quality 100 first, then again at 90, 80 and so on until the JPEG is
            // under 300000 bytes. For example, 420000 bytes at 100 followed by 260000 at 90 stops
            // after the second pass. kbSize is only logged: 420000 / 1024 gives 410k.
            int quality = 90;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            while (true) {
                byte[] bytes = out.toByteArray();
                int kbSize = bytes.length / 1024;
                LogUtil.logInfo("------> prepare upload photo size: " + kbSize + "k");
                if (bytes.length < 300000) {
                    break;
                } else {
                    out.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    quality -= 10;
                }
            }
            // Written to the fixed hj_head.jpg path, which replaces the previous upload file.
            String path = getPhotoTempPath(false);
            // A file that could not be written is not uploaded.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                fos.write(out.toByteArray());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片获取失败");
                return;
            }

            ApiClient.forActivity(getActivity())
                    .upload(Constant.UPLOAD_HEAD, new File(path), new ResultCallback() {
                        @Override
                        public void onError(int code) {

                        }

                        // The reply is the new avatar address wrapped in quotes, and removing
                        // every double quote turns "a/b.jpg" into a/b.jpg. The address is saved
                        // into the stored user; if no user is stored, showUser draws the
                        // logged-out state.
                        @Override
                        public void onResult(String result) {
                            showToast("上传成功");
                            String icon = result.replaceAll("\"", "");
                            User user = PreferenceStore.getInstance().getUser();
                            if (user != null) {
                                user.setIcon(icon);
                                PreferenceStore.getInstance().saveUser(user);
                            }

                            showUser(user);
                        }
                    });
        } else {
            showToast("图片获取失败");
        }
    }


}
