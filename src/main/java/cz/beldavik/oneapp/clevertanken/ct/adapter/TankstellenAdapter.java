/*
 * Fills a RecyclerView with station rows and, in favorites mode, group header rows. arangeList
 * rebuilds the shared display list mList from the station list mTankestelle, the Favoriten
 * singleton and the active filter. getItemViewType picks a Typ index or the group marker for each
 * row, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * ItemViewHolder looks up only the views its type needs, so binding checks the optional ones for
 * null. Clicks and group renames read mList by adapter position, so mList has to match what the
 * RecyclerView was last notified of.
 */
package cz.beldavik.oneapp.clevertanken.ct.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.ViewType;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.Campaign;
import de.lansavia.clevertankenlibrary.models.Campaign.CampaignType;
import de.lansavia.clevertankenlibrary.models.FavoriteRecord;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.FilterProvider;
import de.lansavia.clevertankenlibrary.models.Group;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithoutLabel;
import de.lansavia.clevertankenlibrary.models.StandardCampaign;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.Tankstelle.Typ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TankstellenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = TankstellenAdapter.class.getSimpleName();

	/**
	 * View type returned for Group rows; station rows return a Typ index instead.
	 */
	private static final int TYPE_GROUP = 100;

	private CleverTankenManager mActivity;
	private LayoutInflater mLayoutInflater;
	private Favoriten mFavoriten;
	/**
	 * Source stations for every rebuild; init replaces a null list with an empty one, but
	 * setTankstellen stores its argument as given.
	 */
	private List<Tankstelle> mTankestelle;
	/**
	 * Rows as displayed, a mix of Group and Tankstelle objects; every position-based method
	 * indexes into this list.
	 */
	private List<Object> mList;
	private FilterProvider mFilterProvider;
	private TankstelleAdapterListener mListener;
	private int mConfiguration = 0;
	private ViewType mViewType;

	public interface TankstelleAdapterListener {
		void onItemClick(Tankstelle tankstelle);

		/**
		 * Read on every arangeList call to choose between the plain station list and the favorites
		 * layout with groups.
		 */
		boolean isOnlyFavorites();
	}

	/**
	 * Takes the view type from the activity, which then decides whether group headers use the
	 * MirrorLink layout.
	 */
	public TankstellenAdapter(CleverTankenManager activity, FilterProvider filterProvider, List<Tankstelle> tankstellen, TankstelleAdapterListener tankstelleAdapterListener, boolean onlyFavorites) {
		init(activity, filterProvider, tankstellen, tankstelleAdapterListener, onlyFavorites, activity.getViewType());
	}
	public TankstellenAdapter(CleverTankenManager activity, FilterProvider filterProvider, List<Tankstelle> tankstellen, TankstelleAdapterListener tankstelleAdapterListener, boolean onlyFavorites, ViewType viewType) {
		init(activity, filterProvider, tankstellen, tankstelleAdapterListener, onlyFavorites, viewType);
	}

	/**
	 * The listener and filter provider are assigned before arangeList runs, because arangeList
	 * only logs and builds nothing when either is null.
	 */
	private void init(CleverTankenManager activity, FilterProvider filterProvider, List<Tankstelle> tankstellen, TankstelleAdapterListener listener, boolean onlyFavorites, ViewType viewType) {
		mActivity = activity;
		mViewType = viewType;
		mFilterProvider = filterProvider;
		mLayoutInflater = mActivity.getActivity().getLayoutInflater();
		mFavoriten = Favoriten.getInstance(mActivity.getApplicationContext());
		mListener = listener;
		mList = new ArrayList<Object>();
		mTankestelle = tankstellen;
		if(mTankestelle == null)
			mTankestelle = new ArrayList<>();
		arangeList();
	}
	//rebuild the displayed list (all stations or favorites with groups)
	public void arangeList() {
		// If any of these is null, mList is left as it was and only a log line is written.
		if (mList != null && mListener != null && mFilterProvider != null) {
			mList.clear();
			if (mListener.isOnlyFavorites()) {
				switch (mFilterProvider.getActiveFilter()) {
					case PREIS:
					case ALPHABET:
					case DISTANZ:
						// Sorted groups come first. Each station is then inserted directly after
						// the first group whose ids contain its id, or at the front if no group
						// holds it.
						List<Group> groups = new ArrayList<Group>(mFavoriten.getGroups());
						Collections.sort(groups);
						mList.addAll(groups);
						List<Tankstelle> tankstellenCopy = new ArrayList<>(mTankestelle);
						// Walking the stations backwards while inserting at a fixed index keeps
						// their original order. Stations A, B both in group G: B gives [G, B],
						// then A gives [G, A, B]. Ungrouped stations inserted at index 0 likewise
						// end up in their original order, ahead of all groups.
						for (int iTankstelle = tankstellenCopy.size() - 1; iTankstelle >= 0; iTankstelle--) {
							Tankstelle tankstelle = tankstellenCopy.get(iTankstelle);
							boolean isFavoriteInGroup = false;
							for (Group group : groups) {
								for (Integer idsFavoriteId : group.getItemsID()) {
									if (idsFavoriteId == tankstelle.getId()) {
										// indexOf is re-evaluated on each insert, because earlier
										// inserts shift the group's position.
										mList.add(mList.indexOf(group) + 1, tankstelle);
										isFavoriteInGroup = true;
										break;
									}
								}
								if (isFavoriteInGroup) {
									break;
								}
							}
							if (!isFavoriteInGroup) {
								mList.add(0, tankstelle);
							}
						}
						break;
					default:
						// Here favorites follow the sorted record order. Groups are always added,
						// but a station record only appears if the current station list contains
						// it.
						List<FavoriteRecord> favoriteRecords = new ArrayList<FavoriteRecord>(mFavoriten.getRecords());
						Collections.sort(favoriteRecords);
						tankstellenCopy = new ArrayList<>(mTankestelle);
						for (FavoriteRecord record : favoriteRecords) {
							if (record instanceof Group) {
								Group group = (Group) record;
								mList.add(group);
							}
							if (record instanceof Tankstelle) {
								if (tankstellenCopy.contains(record)) {
									// Adds the matching object from the station list rather than
									// the record itself, so the row shows that list's data.
									Tankstelle tankstelle = tankstellenCopy.get(tankstellenCopy.indexOf(record));
									mList.add(tankstelle);
								}
							}
						}
						break;
				}
			} else {
				// Outside favorites mode the stations are shown in the given order with no groups.
				mList.addAll(mTankestelle);
			}
		} else {
			Logger.i(TAG, "arangeList - critical field is null");
		}
	}

	/**
	 * Stores the group in Favoriten, rebuilds and notifies in one step, unlike setTankstellen,
	 * which does not notify.
	 */
	public void addGroup(Group group) {
		mFavoriten.favoritHinzufuegen(group);
		arangeList();
		notifyDataSetChanged();
	}

	public List<Object> getItems() {
		return mList;
	}

	/**
	 * Returns the FavoriteRecord entries of mList in display order, which skips anything that is
	 * not a FavoriteRecord.
	 */
	public List<FavoriteRecord> getFavoriteItems() {
		List<FavoriteRecord> items = new ArrayList<FavoriteRecord>();
		for (Object object : mList) {
			if (object instanceof FavoriteRecord) {
				items.add((FavoriteRecord) object);
			}
		}
		return items;
	}

	/**
	 * Changes only the displayed list; a later arangeList rebuilds from Favoriten and the station
	 * list, so the entries come back unless they are also removed there.
	 */
	public void remove(List<FavoriteRecord> items) {
		mList.removeAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds mList but does not call notifyDataSetChanged.
	 */
	public void setTankstellen(List<Tankstelle> tankstellen) {
		mTankestelle = tankstellen;
		arangeList();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == TYPE_GROUP) {
			// Group headers choose their layout from mViewType, while station rows rely on the
			// activity's current view type.
			view = mLayoutInflater.inflate(mViewType == ViewType.MIRRORLINK ? R.layout.mirrorlink_tankstelle_group : R.layout.tankstelle_group, parent, false);
			return new GroupViewHolder(view);
		} else {
			// Station view types are Typ indexes, read back here as positions in Typ.values(). The
			// three MirrorLink types have their own layouts and all other types share
			// tankstelle_item.
			Typ typ = Typ.values()[viewType];
			switch (typ) {
				case KEIN_PREIS_MIRRORLINK:
					view = mLayoutInflater.inflate(R.layout.mirrorlink_tankstelle_item_kein_preis, parent, false);
					break;
				case KAMPAGNE_MIRRORLINK:
					view = mLayoutInflater.inflate(R.layout.mirrorlink_tankstelle_item_deal, parent, false);
					break;
				case OFFEN_MIRRORLINK:
					view = mLayoutInflater.inflate(R.layout.mirrorlink_tankstelle_item, parent, false);
					break;
				default:
					view = mLayoutInflater.inflate(R.layout.tankstelle_item, parent, false);
					break;
			}

			return new ItemViewHolder(view, typ);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Branches on the holder's type rather than the item, so the cast below matches the layout
		// the holder was built for.
		if (holder.getItemViewType() == TYPE_GROUP) {
			GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
			Group group = (Group) mList.get(position);
			groupViewHolder.tvGroup.setText(group.getName());
		} else {
			Tankstelle tankstelle = (Tankstelle) mList.get(position);
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			Typ typ = tankstelle.getTyp();
			// Reduces the station's own type to KEIN_PREIS, KAMPAGNE or OFFEN. A station without a
			// valid price is bound as KEIN_PREIS, whose row has no price views. A campaign is kept
			// unless on MirrorLink with a non-compliant campaign; every other type is bound as OFFEN.
			if (!tankstelle.hatGueltigenPreis()) {
				typ = Typ.KEIN_PREIS;
			} else if (typ == Typ.KAMPAGNE && mActivity.getViewType() != ViewType.MIRRORLINK) {
				//keep campaign type
			} else if (typ == Typ.KAMPAGNE && mActivity.getViewType() == ViewType.MIRRORLINK && tankstelle.getCampaign().isMirrorLinkCompliant()) {
				//keep campaign type on MirrorLink
			} else {
				typ = Typ.OFFEN;
			}

			// Binding always leaves edit mode off, so the deal icon (for KAMPAGNE), the distance
			// and the arrow are made visible.
			itemViewHolder.setOnEditMode(typ, false);

			// Null when the inflated layout has no favorite icon.
			if (itemViewHolder.ivFavorit != null) {
				if (mFavoriten.istFavorit(tankstelle.getId())) {
					itemViewHolder.ivFavorit.setVisibility(View.VISIBLE);
				} else {
					itemViewHolder.ivFavorit.setVisibility(View.GONE);
				}
			}

			// KEIN_PREIS matches no case here, so such rows get only the shared address fields set
			// below.
			switch (typ) {
				case KAMPAGNE_MIRRORLINK:
				case KAMPAGNE:
					Campaign campaign = tankstelle.getCampaign();
					// Element 0 is shown as the "reported ago" text and element 1 as the date.
					String[] preisAktualitaet = tankstelle.getAktuellerPreis().getPreisAktualitaet(mActivity.getContext());
					itemViewHolder.tvPreis.setText(tankstelle.getAktuellerPreisAsString());
					itemViewHolder.tvPreisZehntelCent.setText(tankstelle.getAktuellerPreisZehntelCentAsString());
					itemViewHolder.tvGemeldetVor.setText(preisAktualitaet[0]);
					itemViewHolder.tvDatum.setText(preisAktualitaet[1]);
					// The low-price views are looked up for only some holder types, so they can be
					// null.
					if (itemViewHolder.tvTiefpreis != null) {
						itemViewHolder.tvTiefpreis.setText(tankstelle.getTiefpreisAsString());
						itemViewHolder.tvTiefpreisZehntelCent.setText(tankstelle.getTiefpreisZehntelCentAsString());
					}
					CampaignType campaignType = campaign.getCampaignType();
					// STANDARD and PRICE_WO_LABEL campaigns show a logo loaded from the campaign's
					// logo list and hide the price tag. Any other campaign type hides the logo and
					// shows the price tag tilted by -10 degrees.
					if (campaignType == CampaignType.STANDARD) {
						if (itemViewHolder.ivGeneric != null) {
							itemViewHolder.ivGeneric.setVisibility(View.VISIBLE);
							StandardCampaign standardCampaign = (StandardCampaign) campaign;
							BackendCaller.getInstance(mActivity).loadImage(mActivity, standardCampaign.getLogoList(), itemViewHolder.ivGeneric);
						}
						if(itemViewHolder.rlPricetag != null){
							itemViewHolder.rlPricetag.setVisibility(View.GONE);
						}

					} else if (campaignType == CampaignType.PRICE_WO_LABEL) {
						if (itemViewHolder.ivGeneric != null) {
							itemViewHolder.ivGeneric.setVisibility(View.VISIBLE);
							PriceCampaignWithoutLabel priceCampaignWithoutLabel = (PriceCampaignWithoutLabel) campaign;
							BackendCaller.getInstance(mActivity).loadImage(mActivity, priceCampaignWithoutLabel.getLogoList(), itemViewHolder.ivGeneric);
						}
						if(itemViewHolder.rlPricetag != null){
							itemViewHolder.rlPricetag.setVisibility(View.GONE);
						}
					} else {
						if (itemViewHolder.ivGeneric != null) {
							itemViewHolder.ivGeneric.setVisibility(View.GONE);
						}
						if (itemViewHolder.rlPricetag != null) {
							itemViewHolder.rlPricetag.setVisibility(View.VISIBLE);
							itemViewHolder.rlPricetag.setRotation(-10);
						}
					}
					break;
				case OFFEN_MIRRORLINK:
				case OFFEN:
					preisAktualitaet = tankstelle.getAktuellerPreis().getPreisAktualitaet(mActivity.getContext());
					itemViewHolder.tvPreis.setText(tankstelle.getAktuellerPreisAsString());
					itemViewHolder.tvPreisZehntelCent.setText(tankstelle.getAktuellerPreisZehntelCentAsString());
					itemViewHolder.tvGemeldetVor.setText(preisAktualitaet[0]);
					itemViewHolder.tvDatum.setText(preisAktualitaet[1]);
					break;
				case GESCHLOSSEN:
					if (tankstelle.getNaechsteOeffnungszeit() == null) {
						itemViewHolder.tvBis.setVisibility(View.INVISIBLE);
					} else {
						itemViewHolder.tvBis.setVisibility(View.VISIBLE);
					}
					itemViewHolder.tvGeschlossenBisDatum.setText(tankstelle.getNaechsteOeffnungszeitDatumAsString(mActivity.getContext()));
					itemViewHolder.tvGeschlossenBisZeit.setText(tankstelle.getNaechsteOeffnungszeitZeitAsString(mActivity.getContext()));
					break;
			}
			itemViewHolder.tvName.setText(tankstelle.getMarke());
			itemViewHolder.tvStrasse.setText(tankstelle.getStrasse());
			itemViewHolder.tvPlz.setText(tankstelle.getPlz());
			itemViewHolder.tvStadt.setText(tankstelle.getStadt());
			itemViewHolder.tvEntfernung.setText(tankstelle.getEntfernung());
			// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
			// between rows.
			if (tankstelle.getAktuellerPreis().istMtsPreis()) {
				itemViewHolder.ivMts.setVisibility(View.VISIBLE);
			} else {
				itemViewHolder.ivMts.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (mList.get(position) instanceof Group) {
			return TYPE_GROUP;
		} else {
			Tankstelle tankstelle = (Tankstelle) mList.get(position);

			// Station types are checked in order. On MirrorLink, opening state is ignored: no
			// valid price, then compliant campaign, then open price. Elsewhere a closed station is
			// GESCHLOSSEN whatever its price or campaign; for example, a closed station with a
			// campaign gets GESCHLOSSEN, not KAMPAGNE.
			if (mActivity.getViewType() == ViewType.MIRRORLINK) {
				//MirrorLink Cases

				if (!tankstelle.hatGueltigenPreis()) {
					return Typ.KEIN_PREIS_MIRRORLINK.getIndex();
				} else if (tankstelle.hasCampaign() && tankstelle.getCampaign().isMirrorLinkCompliant()) {
					// campaign case
					return Typ.KAMPAGNE_MIRRORLINK.getIndex();
				} else {
					// default case, price without compliant campaign
					return Typ.OFFEN_MIRRORLINK.getIndex();
				}

			} else {
				//non MirrorLink
				if (!tankstelle.istGeoeffnet()) {
					return Typ.GESCHLOSSEN.getIndex();
				} else {
					if (!tankstelle.hatGueltigenPreis()) {
						return Typ.KEIN_PREIS.getIndex();
					}

					if (tankstelle.hasCampaign()) {
						return Typ.KAMPAGNE.getIndex();
					} else {
						return Typ.OFFEN.getIndex();
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public void toggleLayoutConfiguration() {
		// Flips between 0 and 100 on each call.
		mConfiguration = mConfiguration == 0 ? 100 : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	/**
	 * Header row showing a group's name; as a TextWatcher it can write edited text back to that
	 * group.
	 */
	public class GroupViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

		ViewGroup containerHeader;
		TextView tvGroup;

		public GroupViewHolder(View itemView) {
			super(itemView);
			containerHeader = (ViewGroup) itemView.findViewById(R.id.containerHeader);
			tvGroup = (TextView) itemView.findViewById(R.id.tvGroup);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Writes the text into the Group object held in mList at this holder's position, so
			// the change reaches the shared Group instance directly.
			Group group = (Group) mList.get(getAdapterPosition());
			group.setName(s.toString());
		}
	}

	/**
	 * Station row holder; fields not looked up for its Typ stay null.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView tvPreis;
		TextView tvPreisZehntelCent;
		TextView tvTiefpreis;
		TextView tvTiefpreisZehntelCent;
		TextView tvDatum;
		TextView tvGemeldetVor;
		TextView tvBis;
		TextView tvGeschlossenBisDatum;
		TextView tvGeschlossenBisZeit;
		ImageView ivDeal;
		ImageView ivGeneric;
		RelativeLayout rlPricetag;
		Button btnShowCoupon;
		TextView tvName;
		TextView tvStrasse;
		TextView tvPlz;
		TextView tvStadt;
		TextView tvEntfernung;
		ImageView ivMts;
		ImageView ivArrow;
		ImageView ivFavorit;


		public ItemViewHolder(View itemView, Typ tankstellenTyp) {
			super(itemView);

			//price is visible in different elements on layout, selected by the type's ordinal
			switch (tankstellenTyp.ordinal()) {
				case 2:
				case 5:
					break;
				case 3:
				case 6:
					tvPreis = (TextView) itemView.findViewById(R.id.tv_preis);
					tvPreisZehntelCent = (TextView) itemView.findViewById(R.id.tv_preis_zehntel_cent);
					tvTiefpreis = (TextView) itemView.findViewById(R.id.tv_tiefpreis);
					tvTiefpreisZehntelCent = (TextView) itemView.findViewById(R.id.tv_tiefpreis_zehntel_cent);
					tvDatum = (TextView) itemView.findViewById(R.id.tv_datum);
					tvGemeldetVor = (TextView) itemView.findViewById(R.id.tv_gemeldet_vor);
					rlPricetag = (RelativeLayout) itemView.findViewById(R.id.rl_pricetag);
					ivGeneric = (ImageView) itemView.findViewById(R.id.iv_deal_generic);
					if (btnShowCoupon != null) {
						btnShowCoupon.setTransformationMethod(null);
					}
					ivDeal = (ImageView) itemView.findViewById(R.id.iv_clever_deal);
					break;
				default:
					tvPreis = (TextView) itemView.findViewById(R.id.tv_preis);
					tvPreisZehntelCent = (TextView) itemView.findViewById(R.id.tv_preis_zehntel_cent);
					tvDatum = (TextView) itemView.findViewById(R.id.tv_datum);
					tvGemeldetVor = (TextView) itemView.findViewById(R.id.tv_gemeldet_vor);
					break;
			}

			//information always visible
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvStrasse = (TextView) itemView.findViewById(R.id.tv_strasse);
			tvPlz = (TextView) itemView.findViewById(R.id.tv_plz);
			tvStadt = (TextView) itemView.findViewById(R.id.tv_stadt);
			tvEntfernung = (TextView) itemView.findViewById(R.id.tv_entfernung);
			ivMts = (ImageView) itemView.findViewById(R.id.iv_mts);
			ivFavorit = (ImageView) itemView.findViewById(R.id.iv_favorit);

			// The holder listens for clicks on its whole row.
			itemView.setOnClickListener(this);
		}

		/**
		 * Only KAMPAGNE toggles the deal icon; every type toggles the distance and, when present,
		 * the arrow.
		 */
		public void setOnEditMode(Typ tankstellenTyp, boolean onEditMode) {
			switch (tankstellenTyp) {
				case KAMPAGNE:
					if (ivDeal != null) {
						ivDeal.setVisibility(onEditMode ? View.GONE : View.VISIBLE);
					}
					break;
			}
			tvEntfernung.setVisibility(onEditMode ? View.GONE : View.VISIBLE);
			if (ivArrow != null) {
				ivArrow.setVisibility(onEditMode ? View.GONE : View.VISIBLE);
			}
		}


		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			// A holder whose item is being removed or is not yet laid out has no position, so the
			// click is ignored.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			mListener.onItemClick((Tankstelle) mList.get(position));
		}
	}

}
