package annotations.menu

import com.syvonex.player.view.CirclesDrawableView
import java.util.concurrent.TimeUnit

/**
 * Class contains calculations using for canvas.
 */
class AnnotationMenuUtils {

    companion object Calculations {

        /**
         * Converts [duration] in milliseconds to whole seconds followed by "s".
         *
         * @param duration - value in milliseconds format.
         * @return formatted [duration] value, empty if it is not positive.
         */
        @JvmStatic
        fun formatDuration(duration: Long): String {
            // Zero and negative values give an empty label. Partial seconds are truncated, for
            // example 2_500 gives "2s".
            if (duration <= 0) {
                return ""
            }

            return TimeUnit.MILLISECONDS.toSeconds(duration).toString() + "s"
        }

        /**
         * Converts index to circle inner radius of [view].
         *
         * @param view - circle view.
         * @param elementIndex - element index for calculating radius.
         * @param elementCount - number of elements (max radius value)
         *
         * @return [view] radius , calculated from [elementCount].
         */
        @JvmStatic
        fun radiusForIndex(
            view: CirclesDrawableView,
            elementIndex: Int,
            elementCount: Int
        ): Float {
            // An index of -1 (unmatched or nothing chosen) gives radius 0. Otherwise the steps are
            // equal. For example, max 30 with 3 elements gives 10, 20 and 30 for indexes 0, 1 and
            // 2.
            if (elementIndex < 0) {
                return 0f
            }

            return view.innerCircleMaxRadius.div(elementCount)
                .times(elementIndex + 1)
        }
    }
}
