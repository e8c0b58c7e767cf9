/*
 * Opens the picture-selector library's gallery or camera screens on the current top activity.
 * Every screen uses request code PictureConfig.CHOOSE_REQUEST, so results reach that activity
 * under one code. The gallery variants differ only in media type, multi-select and original-image
 * flags, and all of them go through createPicker with otherwise identical settings.
 */
package com.landavio.demo.Utils;

import com.blankj.utilcode.util.ActivityUtils;
import com.landavio.demo.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class ImagePickerUtil {
    /**
     * 显示图片选择器
     *
     * @param min        最小选择数量 > 0
     * @param max        最大选择数量
     * @param isMulti    是否多选
     * @param isOriginal 是否显示原图
     */
    public static void showImagePicker(int min, int max, boolean isMulti, boolean isOriginal) {
        createPicker(PictureMimeType.ofImage(), min, max, isMulti, isOriginal);
    }

    /**
     * Video picking is always single-select with no original-image button.
     */
    public static void showVideoPicker(int min, int max) {
        createPicker(PictureMimeType.ofVideo(), min, max, false, false);
    }

    /**
     * This three-argument form always hides the original-image button; the four-argument overload
     * below lets the caller choose.
     */
    public static void showAllPicker(int min, int max, boolean isMulti) {
        createPicker(PictureMimeType.ofAll(), min, max, isMulti, false);
    }

    public static void showAllPicker(int min, int max, boolean isMulti, boolean isOriginal) {
        createPicker(PictureMimeType.ofAll(), min, max, isMulti, isOriginal);
    }

    /**
     * A type of 0 opens photo capture, and any other value, e.g. 1, opens video recording.
     * Captured output is compressed and never cropped.
     */
    public static void openCamera(int type) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openCamera(type == 0 ? PictureMimeType.ofImage() : PictureMimeType.ofVideo())
                .imageFormat("image/png")// 拍照保存图片格式后缀
                .isEnableCrop(false)
                .isCompress(true)
                .minimumCompressSize(50)// 小于50kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * outputTime is passed straight through as the maximum recording length in seconds, at video
     * quality 1.
     */
    public static void openCameraForVideo(int outputTime) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openCamera(PictureMimeType.ofVideo())
                .recordVideoSecond(outputTime) // 录制视频秒数
                .videoQuality(1) // 视频录制质量 0 or 1 int
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 创建picker
     *
     * @param mimeType   类型
     * @param min        最小选择数量
     * @param max        最大选择数量
     * @param isMulti    是否多选
     * @param isOriginal 是否显示原图
     */
    private static void createPicker(int mimeType, int min, int max, boolean isMulti, boolean isOriginal) {
        // Counts are passed through unchecked. isSingleDirectReturn is on when max <= 1, e.g. max
        // 1 returns as soon as one item is picked. Crop and compression are off, so results carry
        // original or Android Q copied paths rather than compressed ones. The gallery lists videos
        // from 1 to 300 seconds, hides GIFs and shows 4 items per row.
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openGallery(mimeType)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isOriginalImageControl(isOriginal)// 显示原图按钮
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .maxSelectNum(max)// 最大图片选择数量
                .minSelectNum(min)// 最小选择数量
                .selectionMode(isMulti ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选
                .isSingleDirectReturn(max <= 1)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .imageSpanCount(4)// 每行显示个数
                .isAndroidQTransform(true)//是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isCamera(false)// 设置是否显示拍照按钮
                .imageFormat("image/png")// 拍照保存图片格式后缀
                .isEnableCrop(false)// 是否裁剪
                .isCompress(false)// 是否压缩
                .minimumCompressSize(50)// 小于50kb的图片不压缩
                .isGif(false)//是否显示gif图片
                .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .videoMaxSecond(300)// 显示多少秒以内的视频or音频也可适用
                .videoMinSecond(1)// 显示多少秒以上的视频or音频也可适用
                .videoQuality(1) // 视频录制质量
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
