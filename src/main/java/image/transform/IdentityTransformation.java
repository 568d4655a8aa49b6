/*
 * A Glide Transformation that leaves images unchanged and adds nothing to the disk cache key. One
 * shared raw-typed INSTANCE serves every resource type.
 */
package image.transform;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

/**
 * 默认：不对图像做任何改变
 *
 */
public final class IdentityTransformation<T> implements Transformation<T> {
  public static final IdentityTransformation INSTANCE = new IdentityTransformation();

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {}

  @NonNull
  @Override
  public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth,
      int outHeight) {
    // Returns the same resource whatever outWidth and outHeight are requested.
    return resource;
  }
}
