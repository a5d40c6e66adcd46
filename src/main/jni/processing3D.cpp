// processing3D: the image work of the camera, align and result screens, over OpenCV.
#include <jni.h>
#include <string>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

static std::string str(JNIEnv *env, jstring s) {
	const char *chars = env->GetStringUTFChars(s, 0);
	std::string result(chars);
	env->ReleaseStringUTFChars(s, chars);
	return result;
}

// imwrite throws on some failures and returns false on others; both count as not written.
static bool write(const std::string &file, const cv::Mat &image) {
	try {
		return cv::imwrite(file, image);
	} catch (const cv::Exception &) {
		return false;
	}
}

// Reads both images; the right one is brought to the left one's size.
static bool readPair(JNIEnv *env, jstring left, jstring right, cv::Mat &l, cv::Mat &r) {
	l = cv::imread(str(env, left));
	r = cv::imread(str(env, right));
	if (l.empty() || r.empty()) {
		return false;
	}
	if (r.size() != l.size()) {
		cv::resize(r, r, l.size());
	}
	return true;
}

// Decodes the JPEG bytes, mirrors them when asked, turns them clockwise by angle and writes the file.
extern "C" JNIEXPORT jboolean JNICALL Java_com_daldenia_ui_CameraPreviewActivity_savePhoto(JNIEnv *env,
		jclass, jstring filename, jbyteArray data, jint, jint, jboolean isMirror, jint angle) {
	std::vector<uchar> bytes(env->GetArrayLength(data));
	env->GetByteArrayRegion(data, 0, bytes.size(), (jbyte *) bytes.data());
	cv::Mat image = bytes.empty() ? cv::Mat() : cv::imdecode(bytes, cv::IMREAD_COLOR);
	if (image.empty()) {
		return false;
	}
	if (isMirror) {
		cv::flip(image, image, 1);
	}
	switch (((angle % 360) + 360) % 360) {
	case 90:
		cv::rotate(image, image, cv::ROTATE_90_CLOCKWISE);
		break;
	case 180:
		cv::rotate(image, image, cv::ROTATE_180);
		break;
	case 270:
		cv::rotate(image, image, cv::ROTATE_90_COUNTERCLOCKWISE);
		break;
	}
	return write(str(env, filename), image);
}

extern "C" JNIEXPORT jboolean JNICALL Java_com_daldenia_ui_EditingActivity_cropImage(JNIEnv *env, jclass,
		jstring inputPath, jstring outPath, jint x, jint y, jint width, jint height) {
	cv::Mat image = cv::imread(str(env, inputPath));
	cv::Rect rect = cv::Rect(x, y, width, height) & cv::Rect(0, 0, image.cols, image.rows);
	return !rect.empty() && write(str(env, outPath), image(rect));
}

// The red channel of the left image with the green and blue of the right one.
extern "C" JNIEXPORT jboolean JNICALL Java_com_daldenia_ui_ResultActivity_processAnaglyph(JNIEnv *env, jclass,
		jstring leftFileName, jstring rightFileName, jstring anaglyphFileName) {
	cv::Mat left, right;
	if (!readPair(env, leftFileName, rightFileName, left, right)) {
		return false;
	}
	std::vector<cv::Mat> l, r;
	cv::split(left, l);
	cv::split(right, r);
	r[2] = l[2];
	cv::Mat anaglyph;
	cv::merge(r, anaglyph);
	return write(str(env, anaglyphFileName), anaglyph);
}

// The left and right images side by side.
extern "C" JNIEXPORT jboolean JNICALL Java_com_daldenia_ui_ResultActivity_processStereo(JNIEnv *env, jclass,
		jstring leftFileName, jstring rightFileName, jstring stereoFileName) {
	cv::Mat left, right, stereo;
	if (!readPair(env, leftFileName, rightFileName, left, right)) {
		return false;
	}
	cv::hconcat(left, right, stereo);
	return write(str(env, stereoFileName), stereo);
}
