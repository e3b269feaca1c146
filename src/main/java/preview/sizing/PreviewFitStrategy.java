/*
 * Ranks camera preview sizes against a target view and works out the rectangle a chosen size is
 * drawn into. Kind 0 scores and crops around a size scaled to fit inside the target, and kind 1
 * around a size scaled to cover it. Any other kind scores by raw size and aspect closeness and
 * draws into the target rectangle unchanged. Every kind scores 0 for a preview with a zero or
 * negative side, and a higher score is better.
 */
package preview.sizing;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public final class PreviewFitStrategy extends PreviewFitPolicy {
    /** 0 scales the preview to fit, 1 scales it to fill; any other value keeps the target size. */
    public final int kind;

    public PreviewFitStrategy(int kind) {
        this.kind = kind;
    }

    @Override
    public final float score(Size preview, Size target) {
        switch (this.kind) {
            case 0: {
                float score = 0.0f;
                if (preview.width > 0 && preview.height > 0) {
                    Size scaled = preview.scaleFit(target);
                    float scaledWidth = scaled.width * 1.0f;
                    float fit = scaledWidth / preview.width;
                    // fit is the upscale factor. When the preview must be enlarged, fit is
                    // replaced by its inverse raised to the power 1.1: a 640-wide preview scaled
                    // to 1280 gives 0.5^1.1, about 0.47, which penalizes upscaling.
                    if (fit > 1) {
                        fit = (float) Math.pow(1 / fit, 1.1);
                    }
                    float widthRatio = target.width / scaledWidth;
                    // Adds the two target-to-scaled ratios, each 1 or more, so a closer fit gives
                    // a smaller sum and a larger score.
                    float dist = target.height * 1.0f / scaled.height + widthRatio;
                    score = 1 / dist / dist * fit;
                }
                return score;
            }
            case 1: {
                float score = 0.0f;
                if (preview.width > 0 && preview.height > 0) {
                    Size scaled = preview.scaleCrop(target);
                    float scaledWidth = scaled.width;
                    float fit = scaledWidth * 1.0f / preview.width;
                    // Same upscaling penalty as the fit case, applied to the size scaled to cover
                    // the target.
                    if (fit > 1) {
                        fit = (float) Math.pow(1 / fit, 1.1);
                    }
                    float widthRatio = scaledWidth / target.width;
                    // Multiplies the scaled-to-target ratios, each 1 or more, and the score falls
                    // with the cube of that product.
                    float dist = scaled.height * 1.0f / target.height * widthRatio;
                    score = 1 / dist / dist / dist * fit;
                }
                return score;
            }
            default: {
                float score = 0.0f;
                int previewWidth = preview.width;
                int previewHeight = preview.height;
                if (previewWidth > 0 && previewHeight > 0) {
                    int targetWidth = target.width;
                    int targetHeight = target.height;
                    float widthRatio = previewWidth * 1.0f / targetWidth;
                    float previewHeightF = previewHeight;
                    float targetHeightF = targetHeight;
                    float heightRatio = previewHeightF * 1.0f / targetHeightF;
                    // Each ratio is folded to be at least 1 before dividing. For a 1280x720
                    // preview and a 1080x1920 target, widthRatio 1.185 and heightRatio 0.375
                    // (folded to 2.667) give a cropScore of about 0.316.
                    float cropScore = 1.0f / (widthRatio < 1 ? 1 / widthRatio : widthRatio)
                            / (heightRatio < 1 ? 1 / heightRatio : heightRatio);
                    // fit compares the two aspect ratios and is folded to at least 1. In that
                    // example it is 1.778 / 0.5625, about 3.16, so the score is 0.316 / 3.16³,
                    // about 0.01, and the aspect mismatch dominates the score.
                    float fit = previewWidth * 1.0f / previewHeightF / (targetWidth * 1.0f / targetHeightF);
                    if (fit < 1) {
                        fit = 1 / fit;
                    }
                    score = 1 / fit / fit / fit * cropScore;
                }
                return score;
            }
        }
    }

    @Override
    public final Rect cropRect(Size preview, Size target) {
        switch (this.kind) {
            case 0:
                Size scaled = preview.scaleFit(target);
                Log.i("j", "Preview: " + preview + "; Scaled: " + scaled + "; Want: " + target);
                // With fit scaling, the scaled size is no larger than the target, so w and h are
                // zero or negative and the rect sits centered inside the target. For example,
                // 1080x607 in a 1080x720 target gives h of -56 and a rect from (0,56) to
                // (1080,663).
                int w = (scaled.width - target.width) / 2;
                int h = (scaled.height - target.height) / 2;
                return new Rect(-w, -h, scaled.width - w, scaled.height - h);
            case 1:
                Size cropped = preview.scaleCrop(target);
                Log.i("j", "Preview: " + preview + "; Scaled: " + cropped + "; Want: " + target);
                // With crop scaling, the scaled size covers the target, so the offsets are zero or
                // positive and the rect spills past the target by equal amounts on each side, give
                // or take a pixel from integer halving.
                int cropW = (cropped.width - target.width) / 2;
                int cropH = (cropped.height - target.height) / 2;
                return new Rect(-cropW, -cropH, cropped.width - cropW, cropped.height - cropH);
            default:
                // Any other kind ignores the preview and draws over the whole target.
                return new Rect(0, 0, target.width, target.height);
        }
    }
}
