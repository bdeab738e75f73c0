/*
 * Feeds a list of teams into a list view, with one row per team showing its name plus a
 * create-team icon, a logo loaded by Glide, or no image. The Glide options, icons and inflater are
 * prepared once in init and shared by every row. getView reuses recycled rows through a Cell
 * holder stored in the view tag. Both image views' visibility is reset on every bind, because a
 * recycled row can still carry another team's state.
 */
package cydatro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.sharing.DrawableResources
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.team.Team

class TeamLogoAdapter(
    context: Context,
    suggestedTeams: List<Team>
) : BaseAdapter() {

    private var teams: List<Team> = suggestedTeams

    private val requestManager: RequestManager
    private val requestOptions: RequestOptions
    private val inflater: LayoutInflater
    private val placeholderIcon: VectorDrawableCompat
    private val newTeamIcon: VectorDrawableCompat

    /**
     * Indexes the list directly, so a position outside 0 until count throws instead of returning
     * null.
     */
    override fun getItem(position: Int): Team? {
        return teams[position]
    }

    override fun getCount(): Int {
        return teams.size
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val team = teams[position]
        val name = team.name

        val cell: Cell
        val view: View
        // A row is inflated only when no recycled view is offered, and any recycled view must
        // carry a Cell in its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.popup_team_item, parent, false)
            cell = Cell(view)
            view.tag = cell
        } else {
            view = convertView
            cell = view.tag as Cell
        }

        cell.getNameView().setText(name)

        // The create-team entry takes precedence over any logo the team has.
        if (team.newTeamCreation) {

            cell.getNewTeamIconView().setImageDrawable(newTeamIcon)
            cell.getNewTeamIconView().setVisibility(View.VISIBLE)
            cell.getLogoView().setVisibility(View.INVISIBLE)

        } else if (team.smallestLogo == null) {
            // Without a logo neither image is shown; INVISIBLE rather than GONE keeps the space so
            // names stay aligned.
            cell.getLogoView().setVisibility(View.INVISIBLE)
            cell.getNewTeamIconView().setVisibility(View.INVISIBLE)
        } else {
            cell.getLogoView().setVisibility(View.VISIBLE)
            cell.getNewTeamIconView().setVisibility(View.INVISIBLE)
            // Clearing cancels any load still pending from this row's previous team, so a late
            // result cannot land in the reused view.
            requestManager.clear(cell.getLogoView())
            requestManager.load(team.smallestLogo)
                .apply(requestOptions)
                .into(cell.getLogoView())
        }

        return view!!
    }

    init {
        this.requestManager = Glide.with(context)
        this.placeholderIcon = DrawableResources.getVectorDrawable(context, R.drawable.icv_team_name_placeholder)

        this.newTeamIcon = DrawableResources.getTintedDrawable(
            context,
            R.color.color_primary,
            R.drawable.icv_create_event_pic_plus
        )

        // Logos are decoded at the icon size in both dimensions and fitted inside without
        // cropping, with the placeholder shown while they load.
        this.requestOptions = RequestOptions()
            .placeholder(placeholderIcon)
            .override(
                context.resources.getDimensionPixelSize(R.dimen.create_event_team_icon_size),
                context.resources.getDimensionPixelSize(R.dimen.create_event_team_icon_size)
            )
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .centerInside()

        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Holds the three child views, which are looked up once per inflated row.
     */
    private class Cell(view: View) {

        private val nameView: TextView = view.findViewById<TextView>(R.id.team_name)!!
        private val logoView: ImageView = view.findViewById<ImageView>(R.id.team_icon)!!
        private val newTeamIconView: ImageView = view.findViewById<ImageView>(R.id.create_team_icon)!!

        fun getNewTeamIconView(): ImageView {
            return newTeamIconView
        }

        fun getLogoView(): ImageView {
            return logoView
        }

        fun getNameView(): TextView {
            return nameView
        }
    }
}
