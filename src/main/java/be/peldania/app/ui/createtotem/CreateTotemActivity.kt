/*
 * Lets the user build a totem from two wheel pickers, one of adjectives and one of animals, and
 * save it to the profile. The view model supplies the name lists through a one-off load callback
 * and through the observable totemNames, and each delivery rebuilds both wheels. Every wheel
 * change is mirrored into the view model's selectedAdjective and selectedAnimal. Saving joins
 * those two values and finishes the activity from the view model's completion callback. The animal
 * wheel only lists animals that share their first letter with the chosen adjective.
 */
package be.peldania.app.ui.createtotem

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.data.model.TotemNames
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.util.UiLifecycleScope
import com.google.android.material.chip.Chip
import com.super_rabbit.wheel_picker.OnValueChangeListener
import com.super_rabbit.wheel_picker.WheelAdapter
import com.super_rabbit.wheel_picker.WheelPicker
import java.util.Random
import kotlinx.android.synthetic.main.activity_create_totem.*
import kotlinx.coroutines.launch

class CreateTotemActivity : AppCompatActivity() {


    private val uiScope = UiLifecycleScope()

    private lateinit var mViewModel: CreateTotemViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_totem)
        // uiScope is registered with the lifecycle before the load callback below can launch work
        // into it.
        lifecycle.addObserver(uiScope)
        mViewModel = ViewModelProviders.of(this).get(CreateTotemViewModel::class.java)
        // The first lambda shows a message as a snackbar, and the second rebuilds the wheels from
        // the loaded names inside uiScope.
        mViewModel.updateTotemNames({ snackbar(it) }) {
            uiScope.launch {
                updateTotemNamesWheels(it)
            }
        }

        wpTotemAdjective.setUnselectedTextColor(R.color.colorSearchBarBg)
        wpTotemAdjective.setSelectedTextColor(R.color.colorFontBlack)

        wpTotemAnimal.setUnselectedTextColor(R.color.colorSearchBarBg)
        wpTotemAnimal.setSelectedTextColor(R.color.colorFontBlack)

        btnRandom.chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
        ivSave.setOnClickListener {
            // The saved text is the adjective, one space, then the animal, exactly as currently
            // mirrored in the view model.
            mViewModel.updateProfileTotem(
                    "${mViewModel.selectedAdjective} ${mViewModel.selectedAnimal}",
                    this::snackbar) {
                finish()
            }
        }
        initObservables()
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initObservables() {
        // Each emission also replaces the random button's listener, so a random pick always uses
        // the latest lists.
        mViewModel.totemNames.observe(this) { totemNames ->
            updateTotemNamesWheels(totemNames)
            btnRandom.setOnClickListener {
                // nextInt needs a positive bound, so a null or empty list gives bound 1 and always
                // scrolls to position 0.
                wpTotemAdjective.smoothScrollTo(Random().nextInt((totemNames.adjectives?.size ?: 0).coerceAtLeast(1)))
                wpTotemAnimal.smoothScrollTo(Random().nextInt((totemNames.animals?.size ?: 0).coerceAtLeast(1)))
            }
        }
    }

    /**
     * Each wheel shows sorted, deduplicated titles, and the view model's selection is read back
     * from currentItem after every adapter swap so it matches what is shown.
     */
    fun updateTotemNamesWheels(totemNames: TotemNames) {
        wpTotemAdjective.adapter =
                WPAdjectivePickerAdapter(totemNames.adjectives?.map { it.title }?.sorted()
                        ?.distinct())
        mViewModel.selectedAdjective = wpTotemAdjective.currentItem
        wpTotemAdjective.setOnValueChangeListener(object : OnValueChangeListener {
            override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
                mViewModel.selectedAdjective = newVal
                // Only offer animals starting with the same letter as the chosen adjective
                wpTotemAnimal.adapter =
                        WPAdjectivePickerAdapter(totemNames.animals?.map { it.title }?.sorted()
                                ?.distinct()
                                ?.filter { it[0].toLowerCase() == newVal[0].toLowerCase() })
                mViewModel.selectedAnimal = wpTotemAnimal.currentItem
            }
        })

        // Until the adjective wheel changes, the animal wheel starts with the animals whose title
        // begins with 'a' in either case.
        wpTotemAnimal.adapter =
                WPAdjectivePickerAdapter(totemNames.animals?.map { it.title }?.sorted()?.distinct()
                        ?.filter { it[0].toLowerCase() == 'a' })
        mViewModel.selectedAnimal = wpTotemAnimal.currentItem
        wpTotemAnimal.setOnValueChangeListener(object : OnValueChangeListener {
            override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
                mViewModel.selectedAnimal = newVal
            }
        })
    }

    /**
     * Backs both wheels as endless wheels: the index range spans all of Int, and positions wrap
     * around the option list.
     */
    class WPAdjectivePickerAdapter(val options: List<String>?) : WheelAdapter {

        override fun getValue(position: Int): String {
            return when {
                options == null -> ""
                options.isEmpty() -> ""
                options.size == 1 -> options.first()
                else -> {
                    // Wraps the unbounded wheel position into the list using the remainder by size.
                    // For example, with 4 options, position 5 gives 5 % 4 = 1, and position
                    // -1 gives -1 % 4 = -1, which adjusts to 4 - 1 = 3.
                    val remainder = position % options.size
                    val adjustedPosition = if (remainder < 0) {
                        options.size - (remainder * -1)
                    } else {
                        remainder
                    }
                    options[adjustedPosition]
                }
            }
        }

        /**
         * The longest option sets the wheel width, and the dash string is used when the options
         * are null or empty.
         */
        override fun getTextWithMaximumLength(): String {
            return options?.maxByOrNull { it.length } ?: "---------------"
        }

        override fun getMaxIndex(): Int {
            return Int.MAX_VALUE
        }

        /**
         * Returns 0 for every value, so any lookup by text maps to the first position.
         */
        override fun getPosition(vale: String): Int {
            return 0
        }

        override fun getMinIndex(): Int {
            return Int.MIN_VALUE
        }
    }
}
