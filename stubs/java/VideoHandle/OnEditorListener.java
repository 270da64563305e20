// Stand-in for EpMedia's listener (VideoHandle.OnEditorListener), which no registry here serves.
// EpEditor calls it from its worker thread: onProgress (0..1) while ffmpeg runs, then onSuccess
// or onFailure.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
