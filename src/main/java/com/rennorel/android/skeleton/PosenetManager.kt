/*
 * Turns camera preview frames into a 14-joint skeleton stored in originalSkeletonModel, and on one
 * path also draws it on a SurfaceView. processImage converts YUV to RGB through SkeletonEngine,
 * scales the image to 368x368 and runs detection. It then builds both the model and a Person,
 * locks the surface canvas and lets draw paint the joints and limbs and post the canvas.
 * processImageBySenseTime asks SenseTimeManager instead, reorders its joints into the local index
 * order and only fills the model. Both paths replace originalSkeletonModel on success, and
 * screenOrientation 1 swaps width and height everywhere.
 */
package com.rennorel.android.skeleton

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.rennorel.android.skeleton.sensetime.SenseTimeManager

class PosenetManager(context: Context) {
    var context: Context
    private val TAG = "PosenetActivity"

    /**
     * Showing Levels of confidences and corresponding viz params
     */
    private val minConfidence = 0.5
    /**
     * Used doubled in draw, so each joint is drawn as a circle of radius 16 px.
     */
    private val circleRadius = 8.0f

    private var surfaceHolder: SurfaceHolder? = null
    var surfaceView: SurfaceView? = null
    private val paint: Paint = Paint()
    var previewSize: Size? = null
    var originalSkeletonModel: OriginalSkeletonModel? = null
    /**
     * Value 1 swaps width and height in both processing methods. Null makes
     * processImageBySenseTime skip detection entirely.
     */
    var screenOrientation: Int? = 1//0-ws,1-ps

    init {
        this.context = context
    }

    /**
     * Setting the color to opaque white also restores alpha to 255, which undoes the 30% alpha
     * draw applies for lines on the previous frame. Stroke width goes back to 18.
     */
    private fun setPaint() {
        paint.color = Color.WHITE
        paint.textSize = 80.0f
        paint.strokeWidth = 18.0f
        paint.style = Paint.Style.FILL
    }

    /**
     * Must run after surfaceView is assigned. Until then surfaceHolder stays null and processImage
     * builds the model without drawing.
     */
    fun initSurfaceHolder() {
        if (surfaceView != null) {
            surfaceHolder = surfaceView!!.holder
        }
    }

    /**
     * The canvas is cleared to transparent first so the previous frame's skeleton does not remain.
     * Joints are drawn before the fainter limb lines, and the method ends by posting the canvas
     * that processImage locked.
     */
    private fun draw(canvas: Canvas, person: Person) {
        setPaint()
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)


        for (keyPoint in person.keyPoints) {
            if (keyPoint.score > minConfidence) {
                val position = keyPoint.position
                canvas.drawCircle(position.x, position.y, circleRadius * 2, paint)
            }
        }

        paint.strokeWidth = 12.0f
        // 255 * 0.3 = 76.5, truncated to alpha 76, so lines are drawn at about 30% opacity.
        paint.alpha = (255f * 0.3).toInt()

        // Indices follow getBodyPart: head (12) to neck (13), then both shoulders (0, 3) and both
        // hips (6, 9) to the neck.
        drawLine(canvas, paint, person.keyPoints[12], person.keyPoints[13])

        drawLine(canvas, paint, person.keyPoints[0], person.keyPoints[13])
        drawLine(canvas, paint, person.keyPoints[3], person.keyPoints[13])
        drawLine(canvas, paint, person.keyPoints[6], person.keyPoints[13])
        drawLine(canvas, paint, person.keyPoints[9], person.keyPoints[13])
        // Arm chains are 0-1-2 and 3-4-5 (shoulder, elbow, wrist), and leg chains are 6-7-8 and
        // 9-10-11 (hip, knee, ankle).
        drawLine(canvas, paint, person.keyPoints[0], person.keyPoints[1])
        drawLine(canvas, paint, person.keyPoints[1], person.keyPoints[2])

        drawLine(canvas, paint, person.keyPoints[3], person.keyPoints[4])
        drawLine(canvas, paint, person.keyPoints[4], person.keyPoints[5])
        drawLine(canvas, paint, person.keyPoints[6], person.keyPoints[7])
        drawLine(canvas, paint, person.keyPoints[7], person.keyPoints[8])
        drawLine(canvas, paint, person.keyPoints[9], person.keyPoints[10])
        drawLine(canvas, paint, person.keyPoints[10], person.keyPoints[11])

        // Posting releases the lock taken by lockCanvas in processImage, and each lock needs
        // exactly one matching unlock.
        surfaceHolder!!.unlockCanvasAndPost(canvas)
    }

    /**
     * A segment is drawn only when both end points score strictly above minConfidence. If either
     * end is at or below 0.5, the segment is skipped.
     */
    private fun drawLine(canvas: Canvas, paint: Paint, keyPoint1: KeyPoint, keyPoint2: KeyPoint) {
        if (keyPoint1.score <= minConfidence || keyPoint2.score <= minConfidence) {
            return
        } else {
            canvas.drawLine(
                keyPoint1.position.x,
                keyPoint1.position.y,
                keyPoint2.position.x,
                keyPoint2.position.y,
                paint
            )
        }
    }

    /**
     * Maps the local joint index 0..13 to a BodyPart. Any other value falls through to NOSE.
     */
    private fun getBodyPart(i: Int): BodyPart {
        return if (i == 0) {
            BodyPart.LEFT_SHOULDER
        } else if (i == 1) {
            BodyPart.LEFT_ELBOW

        } else if (i == 2) {
            BodyPart.LEFT_WRIST

        } else if (i == 3) {
            BodyPart.RIGHT_SHOULDER

        } else if (i == 4) {
            BodyPart.RIGHT_ELBOW

        } else if (i == 5) {
            BodyPart.RIGHT_WRIST

        } else if (i == 6) {
            BodyPart.LEFT_HIP

        } else if (i == 7) {
            BodyPart.LEFT_KNEE

        } else if (i == 8) {
            BodyPart.LEFT_ANKLE

        } else if (i == 9) {
            BodyPart.RIGHT_HIP

        } else if (i == 10) {
            BodyPart.RIGHT_KNEE

        } else if (i == 11) {
            BodyPart.RIGHT_ANKLE

        } else if (i == 12) {
            BodyPart.HEAD

        } else if (i == 13) {
            BodyPart.NECK

        } else {
            BodyPart.NOSE
        }
    }


    fun processImage(previewWidth: Int, previewHeight: Int, yuv: ByteArray) {
        Log.i(TAG, "processImage")
        // A zero dimension returns before any conversion, leaving originalSkeletonModel unchanged.
        if (previewWidth == 0 || previewHeight == 0) {
            return
        }

        var time = System.currentTimeMillis()
        // In orientation 1 the height is passed as width, so a 640x480 preview is converted as
        // 480x640.
        val rgb = if (screenOrientation != null && screenOrientation == 1) {
            SkeletonEngine.getInstance().yuv2rgb(yuv, previewHeight, previewWidth)
        } else {
            SkeletonEngine.getInstance().yuv2rgb(yuv, previewWidth, previewHeight)
        }
        Log.i(TAG, "yuv2rgb done cost:" + (System.currentTimeMillis() - time))
        time = System.currentTimeMillis()
        // The image is forced to a 368x368 square without keeping its aspect ratio, and the
        // full-size bitmap is recycled right after.
        val rgbBitmap = Bitmap.createScaledBitmap(
            rgb,
            368,
            368,
            true
        )
        rgb.recycle()
        Log.i(TAG, "createScaledBitmap done cost:" + (System.currentTimeMillis() - time))
        time = System.currentTimeMillis()

        // run2 receives the preview dimensions, swapped the same way as for yuv2rgb, along with
        // the scaled bitmap.
        val human = if (screenOrientation != null && screenOrientation == 1) {
            SkeletonEngine.getInstance().run2(context, previewHeight, previewWidth, rgbBitmap)
        } else {
            SkeletonEngine.getInstance().run2(context, previewWidth, previewHeight, rgbBitmap)
        }

        rgbBitmap.recycle()
        Log.i(TAG, "SkeletonEngine run cost:" + (System.currentTimeMillis() - time))
        // previewSize must be set before this call, because the `!!` throws if it is null.
        Log.i(TAG, "previewSize!!.width.toFloat():" + previewSize!!.width.toFloat())
        if (human != null) {
            originalSkeletonModel = OriginalSkeletonModel()
            val person = Person()
            originalSkeletonModel!!.maxWidth = previewSize!!.width.toFloat()
            originalSkeletonModel!!.maxHeight = previewSize!!.height.toFloat()
            originalSkeletonModel!!.joints = ArrayList()
            // Fourteen slots are created up front. Joints whose parts_flag is false keep a default
            // KeyPoint and an unfilled joint model, so list position always equals the joint
            // index.
            val arrs = Array<KeyPoint>(14) { KeyPoint() }
            for (i in 0..13) {
                val model = OriginalSkeletonJointModel()
                if (human.parts_flag[i]) {
                    model.x = human.parts[i][0].toFloat()
                    model.y = human.parts[i][1].toFloat()
                    model.type = i
                    Log.i(TAG, "x:" + model.x + " y:" + model.y + " type:" + i)
                    // 0.6 exceeds minConfidence, so every detected joint passes the drawing
                    // threshold in draw and drawLine.
                    arrs[i].score = 0.6f
                    arrs[i].position.x = human.parts[i][0].toFloat()
                    arrs[i].position.y = human.parts[i][1].toFloat()
                    arrs[i].bodyPart = getBodyPart(i)
                }
                originalSkeletonModel!!.joints.add(model)
            }

            person.keyPoints = arrs.toList()

            try {
                if (surfaceHolder != null) {
                    // If lockCanvas returns null, the `!!` throws and the exception is caught and
                    // printed below.
                    val canvas: Canvas? = surfaceHolder!!.lockCanvas()
                    draw(canvas!!, person)
                }
                //NB: 注意，surfaceHolder.unlockCanvasAndPost(canvas) 和 surfaceHolder.lockCanvas()必须要一一对应，不然就会发生死锁
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "human null")
        }
    }


    /**
     * Fills originalSkeletonModel from a SenseTime detection and draws nothing.
     */
    fun processImageBySenseTime(yuv: ByteArray?, previewSize: Size, headOrientation: Int) {
        val time = System.currentTimeMillis()
        // In orientation 1 a 640x480 preview becomes trueWidth 480 and trueHeight 640, and these
        // are also stored as the model's maxWidth and maxHeight.
        val trueWidth = if (screenOrientation != null && screenOrientation == 1) {
            previewSize.height
        } else {
            previewSize.width
        }
        val trueHeight = if (screenOrientation != null && screenOrientation == 1) {
            previewSize.width
        } else {
            previewSize.height
        }
        val bodyInfoArray = if (screenOrientation != null)
            SenseTimeManager.getInstance().humanActionDetect(
                yuv,
                trueWidth,
                trueHeight,
                screenOrientation!!,
                headOrientation
            ) else null
        Log.i(
            "skeleton",
            "sensetime humanActionDetect cost:" + (System.currentTimeMillis() - time)
        )
        // Only the first detected body is used, and any others are ignored.
        if (bodyInfoArray != null && bodyInfoArray.isNotEmpty()) {
            //DEMO 1 中我们只给出处理每一帧大肢体数量为1的示例
            val bodyInfo = bodyInfoArray[0]
            val bodyKeyPoints = bodyInfo.keyPoints
            val bodyKeyPointsVisible = arrayOfNulls<PointF>(bodyKeyPoints.size)
            for ((k, p) in bodyKeyPoints.withIndex()) {
                bodyKeyPointsVisible[k] = PointF(p.x, p.y)
            }
            val rotatedBodyKeyPoints = bodyKeyPointsVisible

            val bodyKeyPointsScoreArray = bodyInfo.keyPointsScore
            val rotatedBodyKeyPointsScoreArray = bodyKeyPointsScoreArray
            // Requires exactly 14 points and a matching score count. Otherwise only a log is
            // written, and the model from an earlier frame stays in place.
            if (rotatedBodyKeyPoints.size != 14
                || rotatedBodyKeyPoints.size != rotatedBodyKeyPointsScoreArray!!.size
            ) {
                Log.i("skeleton", "rotatedBodyKeyPoints visibles size error")
            } else {
                originalSkeletonModel = OriginalSkeletonModel()
                originalSkeletonModel!!.maxWidth = trueWidth.toFloat()
                originalSkeletonModel!!.maxHeight = trueHeight.toFloat()
                originalSkeletonModel!!.joints = ArrayList()
                //TODO 这里面使用到了索引 sensetime joint list的索引
                //为了与CoachAI body part 索引 对齐
                for (i in 0 until 14) {
                    val model = OriginalSkeletonJointModel()
                    val senseTimePart = findSenseTimeBodyPartByRennoRel(i)
                    // Scores are read at the SenseTime index for each local joint. Only confidence
                    // above 0.4 fills the joint, a lower threshold than the 0.5 used for drawing.
                    val confidence = rotatedBodyKeyPointsScoreArray!![senseTimePart]
                    if (confidence > 0.4f) {
                        model.type = i //original part type
                        model.x = rotatedBodyKeyPoints[senseTimePart]!!.x
                        model.y = rotatedBodyKeyPoints[senseTimePart]!!.y
                    }
                    originalSkeletonModel!!.joints.add(model)
                }
            }
        } else {
            Log.i(
                "skeleton",
                "sensetime bodyInfoArray is null || sensetime bodyInfoArray.isEmpty()"
            )
        }
    }

    /**
     * Translates a local joint index into the SenseTime key point index. For example, local 0
     * reads SenseTime point 2, and local 12 reads SenseTime point 0. Keys outside 0..13 give -1,
     * which the 0 until 14 loop never passes.
     */
    private fun findSenseTimeBodyPartByRennoRel(key: Int): Int {
        return when (key) {
            0 -> 2
            1 -> 4
            2 -> 6
            3 -> 3
            4 -> 5
            5 -> 7
            6 -> 8
            7 -> 10
            8 -> 12
            9 -> 9
            10 -> 11
            11 -> 13
            12 -> 0
            13 -> 1
            else -> -1
        }
    }

}
