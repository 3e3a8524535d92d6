/*
 * Extends BaseActivity for screens that swap BaseFragments into R.id.modify_fragment. A subclass
 * fills fragments, and replaceFragment takes the entry at a FragmentSlot's index, slides it in and
 * records the change on the back stack. It also serves BaseFragment.BitmapSaveCallback: it writes
 * the given bitmap as a PNG to external storage and returns the path.
 */
package com.mividor.paybox.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torrenia.ddp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 * Activity基类
 * 
 */
public class BaseFragmentActivity extends BaseActivity implements
        BaseFragment.BitmapSaveCallback {
  public enum FragmentSlot {
    FIRSTFRAGMENT(0), TWOFRAGMENT(1), THREEFRAGMENT(2), FOURFRAGMENT(3), FIVEFRAGMENT(
        4), SIXFRAGMENT(5), SEVENFRAGMENT(6), EIGHTFRAGMENT(7), NINEFRAGMENT(8), TENFRAGMENT(9);
    /**
     * Equals the constant's position, 0 to 9, and is used directly as an index into fragments.
     */
    int index;
    
    FragmentSlot(int index) {
        this.index = index;
    }
    
    public int getIndex() {
        return index;
    }
}

protected FragmentSlot defaultSlot = FragmentSlot.FIRSTFRAGMENT;

private String logTag = "BaseFragmentActivity";

protected FragmentSlot currentSlot;
// 资源数组
protected BaseFragment[] fragments;

private Stack<Fragment> fragmentStack = new Stack<Fragment>();
private String phoneNumber;

private String completeText;

private Bitmap bitmap;

@Override
public String saveBitmap(Object bitmap) {
    // The argument must be a Bitmap. It is kept in the field, so getBitmap then returns the last
    // bitmap saved.
    this.bitmap = (Bitmap) bitmap;
    return saveBitmapToFile();
}

/**
 * 保存bitmap图片
 *
 * @return
 */
private String saveBitmapToFile() {
    String fileUrl = null;
    ByteArrayOutputStream baos = null;
    try {
        // The path is built before any I/O and is returned even when an IOException stops the
        // write. For example, currentTimeMillis 123 gives <external storage>/123.png. PNG is
        // lossless, so the quality value 100 has no effect.
        fileUrl = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".png";
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        if (bitmapByte != null)
        {
            FileOutputStream fos = new FileOutputStream(new File(fileUrl));
            try {
                fos.write(bitmapByte);
            } finally {
                fos.close();
            }
        }
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        try {
            if (baos != null)
            {
                baos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return fileUrl;
}

/**
 * 方法描述：清空缓存的Fragment
 */
public void clearFragments() {
    // Each fragment is removed through its own FragmentManager in a separate transaction, and then
    // the stack is emptied.
    int size = fragmentStack.size();
    for (int i = 0; i < size; i++) {
        Fragment fragment = fragmentStack.get(i);
        if (fragment != null)
        {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
    fragmentStack.removeAllElements();
}

public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
}

/**
 * 方法描述：替换到指定的slot的fragment
 *
 * @param slot 代表当前Fragment的角标
 */
public void replaceFragment(FragmentSlot slot) {
    // fragments must be filled and hold an entry at slot.index. For example, THREEFRAGMENT reads
    // fragments[2], and a shorter array throws ArrayIndexOutOfBoundsException.
    BaseFragment fragment = fragments[slot.index];
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Arguments are enter, exit, pop enter and pop exit, so popping the back stack plays the
    // second pair.
    transaction.setCustomAnimations(R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_from_right,
            R.anim.fragment_slide_in_from_right, R.anim.fragment_slide_out_from_left);
    transaction.replace(R.id.modify_fragment, fragment);
    // 记录当前状态是哪一个fragment
    currentSlot = slot;
    // With the change on the back stack, the back key first returns to the previous fragment.
    transaction.addToBackStack(null);
    transaction.commit();
}

public Bitmap getBitmap() {
    return bitmap;
}

/**
 * These overrides use this class's own fields, so BaseActivity's phoneNumber and completeText stay
 * unset on these instances.
 */
@Override
public String getCompleteText() {
    return completeText;
}

@Override
public String getPhoneNumber() {
    return phoneNumber;
}

@Override
public void setCompleteText(String completeText) {
    this.completeText = completeText;
}

@Override
public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
}

}
