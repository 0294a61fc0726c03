/*
 * Supplies one question fragment per question plus a closing fragment at the index equal to the
 * list size; the activity replaces data and calls notifyDataSetChanged when questions arrive.
 */
package be.peldania.app.ui.completeprofile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import be.peldania.app.data.model.Question
import be.peldania.app.ui.completeprofile.completeProfilePage.CompleteProfileLastFragment
import be.peldania.app.ui.completeprofile.completeProfilePage.CompleteProfileQuestionFragment

class CompleteProfilePagerAdapter(fm: FragmentManager, var data: List<Question>) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // With 3 questions, positions 0 to 2 are questions and position 3 is the closing page.
        return if (position == data.size) {
            CompleteProfileLastFragment.newInstance()
        } else {
            CompleteProfileQuestionFragment.newInstance(data[position].id)
        }

    }

    // one extra page after the questions, unless there are none
    override fun getCount(): Int {
        return if (data.isNotEmpty()) data.size + 1 else data.size
    }


}
