/*
 * Activity that keeps its own registry of MelvitiaFragment instances keyed by integer and tracks
 * which key is current, alongside the FragmentManager back stack. startFragment commits a
 * transaction for a fragment and makes its key current, recording the previous key in that
 * fragment as its link. backAndPop and backAndPop(int) pop the back stack, follow those links to
 * restore the current key, and then resume the fragment they land on.
 */
package com.melvitia.micro.view.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.melvitia.micro.utils.AnimUtil;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.HashMap;
import java.util.Map;

public class MelvitiaFragmentActivity extends MelvitiaActivity{

	/**
	 * Keys are the int key converted to a string, so registFragment(5, f) and getFragment(5) both
	 * use "5"; registering again under a key replaces the first fragment.
	 */
	private Map<String, MelvitiaFragment> mFragments = new HashMap<String, MelvitiaFragment>();
	/**
	 * Integer.MIN_VALUE means there is no current fragment; getCurrentFragment then returns null.
	 */
	private int mCurrentKey = Integer.MIN_VALUE;

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the current fragment explicitly, in addition to the framework's own lifecycle
		// call.
		Fragment fg = getCurrentFragment();
		if (fg != null) {
			fg.onResume();
		}
	}

	public void registFragment(int key, MelvitiaFragment fragment) {
		mFragments.put(key + "", fragment);

	}

	public void unRegistContainers() {

		for (String key : mFragments.keySet()) {
			MelvitiaFragment f = mFragments.get(key);
			// Each fragment is removed in its own committed transaction; the map is cleared only
			// after the loop, not while iterating.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(f);
			ft.commit();
		}
		mFragments.clear();
	}

	public void startFragment(IntentParameter parameter) {
		MelvitiaFragment sFragment = parameter.getSFragment();
		// Without an explicit fragment, the one registered under the replace key is reused; with
		// one, it is registered first.
		if (sFragment == null) {
			sFragment = getFragment(parameter.getAReplaceKey());
		} else {
			registFragment(parameter.getAReplaceKey(), sFragment);
		}

		FragmentTransaction mTransaction = getFragmentManager()
				.beginTransaction();

		// Returns before committing when no fragment is found or it is already visible, so the
		// current key stays unchanged.
		if (sFragment == null || sFragment.isVisible()) {
			return;
		}

		if (parameter.getAnimNo() != IntentParameter.ANIMNO_NO)
			AnimUtil.setCustomAnimations(mTransaction, parameter.getAnimNo());

		if (parameter.getBundle() != null) {
			sFragment.setArguments(parameter.getBundle());
		}

		if (parameter.getAddToBack()) {
			mTransaction.addToBackStack(parameter.getTag());
		}

		if (parameter.getUcallBack() != null) {
			sFragment.setUICallBack(parameter.getUcallBack());
		}
		if (parameter.isRefresh()) {
			sFragment.setRefresh(parameter.isRefresh());
		}

		// type 0 replaces the container content, any other type adds or shows
		if (parameter.getType() == 0) {
			mTransaction.replace(parameter.getACotainerID(), sFragment);
		} else {

			if (sFragment.isAdded()) {
				mTransaction.show(sFragment);
			} else {
				mTransaction.add(parameter.getACotainerID(), sFragment);
			}
			// Hiding another fragment happens only in add/show mode.
			if (parameter.getAHideKey() != null) {
				Fragment hideF = getFragment(parameter
						.getAHideKey());
				if (hideF != null && hideF.isVisible()) {
					mTransaction.hide(hideF);
				}
			}
		}
		mTransaction.commitAllowingStateLoss();
		// Runs after the commit and links the fragment to the previous key. For example, with key
		// 1 current, starting key 2 gives fragment 2 a link of 1 and makes 2 current.
		setCurrentFragmentKey(parameter.getAReplaceKey());
	}

	public void destory() {
		for (String key : mFragments.keySet()) {
			MelvitiaFragment f = mFragments.get(key);
			// 删除视图
			getFragmentManager().beginTransaction().remove(f).commit();
		}

		mFragments = null;
		mRoot = null;
	}

	public void onDestory() {
		unRegistContainers();
		// unRegistContainers clears the map first, so the loop in destory finds it empty.
		destory();
	}

	public boolean backAndPop() {
		boolean isHasStack = getFragmentManager().getBackStackEntryCount() > 0;
		if (isHasStack) {
			getFragmentManager().popBackStackImmediate();
			// After the pop, mCurrentKey still names the popped fragment, so its refresh flag and
			// link are read. For example, popping key 2 (link 1, refresh true) sets the current
			// key to 1, then calls onReresh and onResume on fragment 1.
			boolean isRefresh = false;
			if (getCurrentFragment() != null) {
				isRefresh = getCurrentFragment().isRefresh();
				mCurrentKey = this.getCurrentFragment().getLinkFragmentKey();
			}
			if (getCurrentFragment() != null) {
				if (isRefresh) {
					getCurrentFragment().onReresh();
				}
				getCurrentFragment().onResume();
			}

		}
		return isHasStack;
	}

	public boolean backAndPop(int key) {
		boolean isOver = false;
		// Pops one entry at a time and follows each current fragment's link until the key matches
		// or the stack is empty. If the current key has no registered fragment, the key stops
		// changing and the loop empties the stack.
		while (mCurrentKey != key
				&& getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStackImmediate();
			if (getCurrentFragment() != null) {
				mCurrentKey = this.getCurrentFragment().getLinkFragmentKey();
			}
		}
		// Returns true only when the key was reached and has a registered fragment, which is then
		// resumed.
		if (mCurrentKey == key && getCurrentFragment() != null) {
			getCurrentFragment().onResume();
			isOver = true;
		}

		return isOver;
	}

	public void notifyPreFragment() {
		// Requires a current fragment; with none, this throws NullPointerException.
		this.getCurrentFragment().onResume();
	}

	public MelvitiaFragment getFragment(int key) {
		return mFragments.get(key + "");
	}

	public View getRoot() {
		return mRoot;
	}

	public void setRoot(View mRoot) {
		this.mRoot = mRoot;
	}

	private View mRoot;

	public int getCurrentFragmentKey() {
		return mCurrentKey;
	}

	public void setCurrentFragmentKey(int key) {

		if (getFragment(key) != null) {
			this.getFragment(key).setLinkFragmentKey(mCurrentKey);
		}

		this.mCurrentKey = key;
	}

	public MelvitiaFragment getCurrentFragment() {
		return getCurrentFragmentKey() == Integer.MIN_VALUE ? null
				: getFragment(getCurrentFragmentKey());
	}

}
