/*
 * Shows one page of a collection screen as a grid, where the page position picks whether the page
 * lists achievements, love signals or symbols. newInstance packs the position, the list and an
 * empty-view flag into the arguments, and onCreateView reads them back into the one list field
 * that matches the type. getContentView then builds the grid and the adapter for that same type.
 * Each adapter splits rows into two view types: full rows are bound by bindViewHolder and locked
 * or ended rows by bindSubViewHolder, with setAdapterLayout in the shared base choosing between
 * them. Tapping a clickable row logs an analytics event and opens a detail dialog, and symbols get
 * a dialog of their own.
 */
package com.valralin.bxt.ui.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Achievement;
import com.valralin.bxt.model.CollectionDetail;
import com.valralin.bxt.model.CollectionDetail.CollectionType;
import com.valralin.bxt.model.LoveSignal;
import com.valralin.bxt.model.Symbol;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.dialog.CollectionDetailDialog;
import com.valralin.bxt.ui.dialog.CollectionSymbolDialog;
import com.valralin.bxt.ui.widget.ProgressTextView;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * collectionType is set from the arguments in onCreateView, and only the list field that matches
 * it is filled; the other two lists stay null for the life of the fragment.
 */
public class CollectionPageFragment extends BaseFragment<Void> implements
		OnItemClickListener {
	private static final String TAG = LogUtils
			.makeLogTag(CollectionPageFragment.class);
	/**
	 * The page position is also the index into CollectionType.values(), so the order of pages must
	 * follow the order of the enum constants.
	 */
	private static final String ARG_POSITION = "position";
	private CollectionType collectionType;

	private BaseCollectionAdapter collectionAdapter;

	private List<Achievement> achievements;
	private List<LoveSignal> loveSignals;
	private List<Symbol> symbols;

	/**
	 * The cast needs collections to be an ArrayList of Parcelable items; any other List
	 * implementation makes this cast throw ClassCastException before the fragment is built.
	 */
	public static CollectionPageFragment newInstance(final int position, List<?> collections,
			boolean enableEmptyView) {
		CollectionPageFragment f = new CollectionPageFragment();

		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putParcelableArrayList("collections",
				(ArrayList<? extends Parcelable>) collections);
		b.putBoolean("enableEmptyView", enableEmptyView);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing arguments or a missing list show an alert and give no view. Any exception while
		// reading the arguments also ends in a null view, but without an alert.
		try {
			if (getArguments() == null
					|| !getArguments().containsKey("collections")) {
				getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
				return null;
			}

			// A position equal to or above the number of enum constants throws
			// ArrayIndexOutOfBoundsException, which the catch below turns into a null view.
			collectionType = CollectionType.values()[getArguments().getInt(
					ARG_POSITION)];
			if (collectionType.equals(CollectionType.ACHIEVEMENT)) {
				achievements = getArguments().getParcelableArrayList(
						"collections");
			} else if (collectionType.equals(CollectionType.LOVESIGNAL)) {
				loveSignals = getArguments().getParcelableArrayList(
						"collections");
			} else {
				symbols = getArguments().getParcelableArrayList("collections");
			}

			return super.onCreateView(inflater, container, savedInstanceState);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	protected ViewGroup getContentView() {
		if (CollectionType.SYMBOL.equals(collectionType)) {
			contentView = (ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_collection_page_symbol,
							rootView, false);
			StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) contentView
					.findViewById(R.id.collection_page_symbol_gridview);

			gridView.setOnItemClickListener(this);
			// Headers are not sticky, so each section header scrolls away with its rows.
			gridView.setAreHeadersSticky(false);
			collectionAdapter = new SymbolGridAdapter(getActivity(), 
					R.layout.row_collection_symbol_enable, symbols);
			gridView.setAdapter(collectionAdapter);

			// The empty placeholder is added only on this symbol branch, and only when the flag is
			// set and the adapter has zero rows. The grid is hidden and the placeholder is
			// appended to contentView.
			if (getArguments().getBoolean("enableEmptyView", false)) {
				if (collectionAdapter.getCount() == 0) {
					gridView.setVisibility(View.GONE);

					LinearLayout collectionEmpty = getEmptyLayout(getString(R.string.collection_empty));
					contentView.addView(collectionEmpty);
					collectionEmpty.setVisibility(View.VISIBLE);
				}
			}
		} else {
			contentView = (ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_collection_page,
							rootView, false);
			GridView gridView = (GridView) contentView
					.findViewById(R.id.collection_page_gridview);

			gridView.setOnItemClickListener(this);

			if (CollectionType.ACHIEVEMENT.equals(collectionType))
				collectionAdapter = new AchieveGridAdapter(getActivity(),
						R.layout.row_collection_achieve, achievements);
			else if (CollectionType.LOVESIGNAL.equals(collectionType))
				collectionAdapter = new LoveSignalGridAdapter(getActivity(),
						R.layout.row_collection_lovesignal, loveSignals);

			gridView.setAdapter(collectionAdapter);
		}
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		CollectionDetail collection = null;
		if (CollectionType.ACHIEVEMENT.equals(collectionType) && collectionAdapter.isClickableItem(position))
			collection = ((AchieveGridAdapter) collectionAdapter)
					.getItem(position);
		else if (CollectionType.LOVESIGNAL.equals(collectionType) && collectionAdapter.isClickableItem(position))
			collection = ((LoveSignalGridAdapter) collectionAdapter)
					.getItem(position);
		else if (CollectionType.SYMBOL.equals(collectionType) && collectionAdapter.isClickableItem(position))
			collection = ((SymbolGridAdapter) collectionAdapter)
					.getItem(position);
		else
			return;
		
		// The event is logged with the subject before the dialog opens, so every opened dialog
		// gets one analytics event.
		AnalyticsUtil.getInstance().eventCollection(collection.getSubject());
		if (CollectionType.SYMBOL.equals(collectionType)) {
			// Both branches pass the item under the same "collection" key; only the dialog class
			// differs.
			bundle.putParcelable("collection", collection);

			CollectionSymbolDialog newFragment = new CollectionSymbolDialog();
			newFragment.setArguments(bundle);
			newFragment.show(getActivity().getSupportFragmentManager(),
					"dialog");
		} else {
			bundle.putParcelable("collection", collection);

			CollectionDetailDialog newFragment = new CollectionDetailDialog();
			newFragment.setArguments(bundle);
			newFragment.show(getActivity().getSupportFragmentManager(),
					"dialog");
		}
	}

	/**
	 * Has two view types: type 0 when lock is below zero, and type 1 otherwise. Because
	 * getViewTypeCount reports 2, the grid recycles each type separately, so a convertView
	 * reaching getView always has the layout and holder tag for that position's type.
	 */
	private abstract class BaseCollectionAdapter<T> extends ArrayAdapter<T> {
		private int rscId;

		public BaseCollectionAdapter(Context context, int resource,
				List<T> objects) {
			super(context, resource, objects);
			rscId = resource;
		}

		@Override
		public int getItemViewType(int position) {
			// For example, lock -1 gives type 0 and a full row, while lock 3 gives type 1 and a
			// locked row that reads "LEVEL 3".
			if (((CollectionDetail) getItem(position)).getLock() < 0)
				return 0;

			return 1;
		}

		/**
		 * onItemClick asks this before reading the item, so returning false makes a tap do
		 * nothing.
		 */
		protected abstract boolean isClickableItem(int position);
		
		protected abstract void bindViewHolder(
				CollectionViewHolder collectionHolder,
				CollectionDetail collection);

		protected int getLayoutResourceId() {
			return rscId;
		}

		/**
		 * Dispatch goes through getItemViewType, so a subclass that overrides it (as
		 * SymbolGridAdapter does with end dates) also changes which binder runs.
		 */
		protected void setAdapterLayout(CollectionViewHolder holder,
				CollectionDetail collection, int position) {
			if (getItemViewType(position) == 0) {
				bindViewHolder(holder, collection);
			} else {
				bindSubViewHolder(holder, collection);
			}
		}

		protected void bindSubViewHolder(
				CollectionViewHolder collectionHolder,
				CollectionDetail collection) {
			// For example, lock 5 becomes the text "LEVEL 5".
			collectionHolder.lockLevel.setText("LEVEL " + collection.getLock());
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Its two fields are filled only when the locked row layout is inflated; subclass holders
		 * add the fields for their full layouts.
		 */
		public class CollectionViewHolder {
			TextView lockLevel;
			LinearLayout lockLayout;
		}
	}

	private class AchieveGridAdapter extends BaseCollectionAdapter<Achievement> {
		public AchieveGridAdapter(Context context, int resource,
				List<Achievement> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Achievement collection = getItem(position);

			AchieveViewHolder holder = null;
			// A new view's layout is chosen by view type, and the holder is stored as the tag so
			// that a recycled view skips findViewById.
			if (convertView == null) {
				holder = new AchieveViewHolder();
				if (getItemViewType(position) == 0) {
					convertView = getActivity().getLayoutInflater().inflate(
							getLayoutResourceId(), null, false);
					holder.achieveIcon = (ImageView) convertView
							.findViewById(R.id.row_collection_achieve_icon);
					holder.achieveName = (TextView) convertView
							.findViewById(R.id.row_collection_achieve_name);
					holder.achieveRate = (RatingBar) convertView
							.findViewById(R.id.row_collection_achieve_ratingbar);
					holder.progressBar = (ProgressTextView) convertView
							.findViewById(R.id.row_collection_achieve_progressbar);
					holder.achieveDescription = (TextView) convertView
							.findViewById(R.id.row_collection_achieve_description);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.row_collection_lock, null, false);
					holder.lockLevel = (TextView) convertView
							.findViewById(R.id.row_collection_lock_level);
					holder.lockLayout = (LinearLayout) convertView.findViewById(R.id.row_collection_lock_layout);
				}
				convertView.setTag(holder);
			} else {
				holder = (AchieveViewHolder) convertView.getTag();
			}

			setAdapterLayout(holder, collection, position);
			return convertView;
		}

		@Override
		protected boolean isClickableItem(int position) {
			// Level 0 is never clickable; otherwise a row is clickable only when lock is below
			// zero. For example, level 2 with lock -1 is clickable, and level 2 with lock 4 is
			// not.
			return getItem(position).getLevel() == 0 ? false : (getItem(position).getLock() < 0 ? true : false);
		}

		@Override
		protected void bindViewHolder(CollectionViewHolder collectionHolder,
				CollectionDetail collection) {
			Achievement achieveData = (Achievement) collection;
			AchieveViewHolder holder = (AchieveViewHolder) collectionHolder;

			holder.achieveName.setText(achieveData.getSubject());
            holder.achieveDescription.setText(achieveData.getDescription());

			// The default icon is set first so a recycled view does not keep the previous row's
			// image, and level 0 rows keep this default.
			holder.achieveIcon.setImageResource(R.drawable.icon_collection_achieve_0);
			if (achieveData.getLevel() != 0)
				NetImageUtil.displayImage(
						getActivity(),
						com.valralin.bxt.BXTConfig.url("https://api.app.example/images/collection/icon_collection_achievement_")
								+ achieveData.getIndex() + ".png", holder.achieveIcon);

			// Without current or next, the row shows one star rated by level and gives level over
			// 1 to the progress bar. With both, it shows five stars and gives current and next to
			// the bar, so current 3 and next 10 pass 3 and 10.
			if (achieveData.getCurrent() == null
					|| achieveData.getNext() == null) {
				holder.achieveRate.setNumStars(1);
				holder.achieveRate.setRating(achieveData.getLevel());
				holder.progressBar.setProgress(achieveData.getLevel(), 1);
			} else {
				holder.achieveRate.setNumStars(5);
                holder.achieveRate.setRating(achieveData.getLevel());
				holder.progressBar.setProgress(achieveData.getCurrent(), achieveData.getNext());
			}
		}

		@Override
		protected void bindSubViewHolder(
				CollectionViewHolder collectionHolder,
				CollectionDetail collection) {
			super.bindSubViewHolder(collectionHolder, collection);
			// Locked achievement rows also get a minimum height from a dimension resource, on top
			// of the shared "LEVEL n" text.
			collectionHolder.lockLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.h_min_collection_achieve_lock_wrapper));
		}

		private class AchieveViewHolder extends CollectionViewHolder{
			ImageView achieveIcon;
			TextView achieveName, achieveDescription;
			ProgressTextView progressBar;
			RatingBar achieveRate;
		}
	}
	
	private class LoveSignalGridAdapter extends BaseCollectionAdapter<LoveSignal> {
		public LoveSignalGridAdapter(Context context, int resource, List<LoveSignal> objects) {
			super(context, resource, objects);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LoveSignal collection = getItem(position);
	
			LoveSignalViewHolder holder = null;
			if (convertView == null) {
				holder = new LoveSignalViewHolder();
				if (getItemViewType(position) == 0) {
					convertView = getActivity().getLayoutInflater().inflate(
							getLayoutResourceId(), null, false);
					holder.loveSignalIcon = (ImageView) convertView
							.findViewById(R.id.row_collection_lovesignal_icon);
					holder.loveSignalCategory = (TextView) convertView
							.findViewById(R.id.row_collection_lovesignal_category);
					holder.loveSignalSubject = (TextView) convertView
							.findViewById(R.id.row_collection_lovesignal_name);
					holder.loveSignalCount = (TextView) convertView
							.findViewById(R.id.row_collection_lovesignal_cnt);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.row_collection_lock, null, false);
					holder.lockLevel = (TextView) convertView
							.findViewById(R.id.row_collection_lock_level);
					holder.lockLayout = (LinearLayout) convertView
							.findViewById(R.id.row_collection_lock_layout);
				}
				convertView.setTag(holder);
			} else {
				holder = (LoveSignalViewHolder) convertView.getTag();
			}
			
			setAdapterLayout(holder, collection, position);
			return convertView;
		}

		@Override
		protected boolean isClickableItem(int position) {
			// A love signal is clickable only when its count is nonzero and its lock is below
			// zero.
			return getItem(position).getCount() == 0 ? false : (getItem(position).getLock() < 0 ? true : false);
		}

		@Override
		protected void bindViewHolder(CollectionViewHolder collectionHolder,
				CollectionDetail collection) {
			LoveSignal loveSignalData = (LoveSignal) collection;
			LoveSignalViewHolder holder = (LoveSignalViewHolder) collectionHolder;

			// The icon is reset first, so a zero-count row shows the default icon and not a
			// recycled one.
			holder.loveSignalIcon.setImageResource(R.drawable.icon_collection_lovesignal_0);
			holder.loveSignalCategory.setText(loveSignalData.getCategory());
			// A null subject is shown as "???".
			holder.loveSignalSubject.setText(loveSignalData.getSubject()==null?"???":loveSignalData.getSubject());
			holder.loveSignalCount.setText(String.valueOf(loveSignalData.getCount()));
			// A nonzero count loads the network icon for this index and uses one text color; a
			// zero count keeps the default icon and uses another.
			if (loveSignalData.getCount() != 0) {
				NetImageUtil.displayImage(getActivity(), com.valralin.bxt.BXTConfig.url("https://api.app.example/images/collection/icon_collection_love_signal_") + loveSignalData.getIndex() + ".png", holder.loveSignalIcon);
				holder.loveSignalCount.setTextColor(0xfffe5555);	  
			} else {
				holder.loveSignalCount.setTextColor(0xffa9a9a9);
			}
		}

		private class LoveSignalViewHolder extends CollectionViewHolder{
			ImageView loveSignalIcon;
			TextView loveSignalCategory, loveSignalSubject, loveSignalCount;
		}
	}

	/**
	 * Splits symbols into two header sections: section 0 counts the enabled symbols and section 1
	 * the disabled ones. getCount and getItem read totalSymbols in its given order, so the list
	 * passed in should hold the enabled symbols before the disabled ones for rows to fall under
	 * the right header.
	 */
	private class SymbolGridAdapter extends BaseCollectionAdapter<Symbol> implements
			StickyGridHeadersBaseAdapter {
		/**
		 * Indexed by level minus one: level 1 gives the gold icon, 2 gives silver and 3 gives
		 * bronze.
		 */
		private final int[] RANKICON = new int[] {
				R.drawable.icon_collection_symbol_gold,
				R.drawable.icon_collection_symbol_silver,
				R.drawable.icon_collection_symbol_bronze };
		private List<Symbol> totalSymbols;
		/**
		 * Both split lists are filled once in the constructor, so later changes to totalSymbols do
		 * not change the header counts.
		 */
		private List<Symbol> enableSymbols = new ArrayList<Symbol>();
		private List<Symbol> disableSymbols = new ArrayList<Symbol>();

		public SymbolGridAdapter(Context context, int resource, List<Symbol> symbols) {
			super(context, resource, symbols);
			totalSymbols = symbols;
			initSymbol();
		}
		
		private void initSymbol() {
			for (Symbol symbol : totalSymbols) {
				if (isSymbolEnable(symbol))
					enableSymbols.add(symbol);
				else
					disableSymbols.add(symbol);
			}
		}
		
		// A symbol without an end date is still active
		private boolean isSymbolEnable(Symbol symbol) {
			// A symbol counts as enabled exactly when its end date is null.
			return symbol.getEndDate()==null?true:false;
		}

		@Override
		protected boolean isClickableItem(int position) {
			// Only enabled symbols are clickable, so a tap on an ended symbol opens nothing.
			return isSymbolEnable(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Symbol collection = getItem(position);

			SymbolViewHolder holder = null;
			if (convertView == null) {
				holder = new SymbolViewHolder();
				// For this adapter the view type comes from the end date, not from lock, because
				// getItemViewType is overridden below.
				if (getItemViewType(position) == 0) {
					convertView = getActivity().getLayoutInflater()
							.inflate(R.layout.row_collection_symbol_enable, null, false);
					holder.symbolRankIcon = (ImageView) convertView
							.findViewById(R.id.row_collection_symbol_rank_icon);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.row_collection_symbol_disable, null,
							false);
					holder.symbolPeriod = (TextView) convertView
							.findViewById(R.id.row_collection_symbol_period);
				}
				// These fields exist in both the enabled and the disabled layouts, so they are
				// looked up after either inflate.
				holder.symbolLayout = (RelativeLayout) convertView
						.findViewById(R.id.row_collection_symbol_layout);
				holder.symbolCategory = (TextView) convertView
						.findViewById(R.id.row_collection_symbol_category);
				holder.symbolIcon = (ImageView) convertView
						.findViewById(R.id.row_collection_symbol_icon);
				holder.symbolSubject = (TextView) convertView
						.findViewById(R.id.row_collection_symbol_subject);
				convertView.setTag(holder);
			} else {
				holder = (SymbolViewHolder) convertView.getTag();
			}

			setAdapterLayout(holder, collection, position);
			return convertView;
		}

		@Override
		protected void bindViewHolder(CollectionViewHolder collectionHolder,
				CollectionDetail collection) {
			SymbolViewHolder holder = (SymbolViewHolder) collectionHolder;
			Symbol symbolData = (Symbol) collection;

			// The background comes from the stored color string with "#" added in front, so
			// "ff0000" is parsed as "#ff0000". Color.parseColor throws IllegalArgumentException on
			// a string it cannot parse.
			holder.symbolLayout.setBackgroundColor(Color.parseColor("#" + symbolData.getColor()));
			NetImageUtil.displayImageWithTransparent(getActivity(), com.valralin.bxt.BXTConfig.url("https://api.app.example/images/collection/icon_collection_symbol_") + symbolData.getIndex() + ".png", holder.symbolIcon, null);
			// A level of 2 selects RANKICON[1], the silver icon.
			holder.symbolRankIcon.setImageResource(RANKICON[symbolData.getLevel()-1]);
			holder.symbolCategory.setText(symbolData.getCategory());
			holder.symbolSubject.setText(symbolData.getSubject());
		}

		@Override
		protected void bindSubViewHolder(CollectionViewHolder collectionHolder,
				CollectionDetail collection) {
			SymbolViewHolder holder = (SymbolViewHolder) collectionHolder;
			Symbol symbolData = (Symbol) collection;

			// Ended symbols use the "end_" icon variant and show a period string built from the
			// start and end dates, each formatted by DateUtil.
			NetImageUtil.displayImageWithTransparent(getActivity(), com.valralin.bxt.BXTConfig.url("https://api.app.example/images/collection/icon_collection_symbol_end_") + symbolData.getIndex() + ".png", holder.symbolIcon, null);
			holder.symbolPeriod.setText(getString(R.string.collection_symbol_period, DateUtil.getYMDWithDot(symbolData.getStartDate()), DateUtil.getYMDWithDot(symbolData.getEndDate())));
			holder.symbolCategory.setText(symbolData.getCategory());
			holder.symbolSubject.setText(symbolData.getSubject());
		}

		@Override
		public int getItemViewType(int position) {
			// Replaces the lock-based rule in the base class, so an enabled symbol is type 0 and
			// an ended one is type 1.
			return isSymbolEnable(getItem(position))?0:1;
		}

		@Override
		public int getCount() {
			return totalSymbols.size();
		}

		@Override
		public Symbol getItem(int position) {
			return totalSymbols.get(position);
		}

		@Override
		public View getHeaderView(int section, View convertView,
				ViewGroup parent) {
			// A fresh header is inflated on each call, and the passed convertView is never reused.
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.row_collection_symbol_header, parent, false);
			((TextView) convertView
					.findViewById(R.id.row_collection_symbol_header))
					.setText((section==0?"":getString(R.string.collection_symbol_header)));
			// The section 0 header is always hidden, with empty text. The section 1 header is
			// hidden when there are no disabled symbols, so 5 enabled and 0 disabled symbols hide
			// both headers.
			convertView.setVisibility((section==0||(section==1&&getCountForHeader(section)==0))?View.GONE:View.VISIBLE);
			return convertView;
		}

		@Override
		public int getCountForHeader(int positioin) {
			// Any header index other than 0 returns the count of disabled symbols.
			return (positioin == 0 ? enableSymbols : disableSymbols).size();
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position, so ids shift whenever the list order changes.
			return position;
		}

		@Override
		public int getNumHeaders() {
			return 2;
		}

		private class SymbolViewHolder extends CollectionViewHolder{
			TextView symbolCategory, symbolSubject, symbolPeriod;
			RelativeLayout symbolLayout;
			ImageView symbolIcon, symbolRankIcon;
		}
	}
}
