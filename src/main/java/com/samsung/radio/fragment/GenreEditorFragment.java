/*
 * Shows a scrollable list of expandable rows built from an XML string supplied by setList, or a
 * failure message when no XML is available. notifyUIUpdate parses each list element, taking its
 * name child as the row title and its author and group children as the row body. While its view
 * exists, the fragment is registered with the main activity as a back-key listener, and a back
 * press collapses any expanded rows.
 */
package com.samsung.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.ExpandableListRow;
import com.samsung.radio.view.widget.StoppableScrollView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenreEditorFragment extends SpawnableDrawerFragment implements MusicRadioMainActivity.BackKeyListener {

    private static final String LOG_TAG = "GenreEditorFragment";

    private static final String GENRE_EDITOR_ELEMENT_NAME = "name";

    private static final String GENRE_EDITOR_ELEMENT_AUTHOR = "author";

    private static final String GENRE_EDITOR_ELEMENT_GROUP = "group";

    private View mRootView = null;

    private String mXmlStr = null;

    /**
     * Every row added to the content view, kept so onBackKeyPressed can check and collapse them.
     */
    private ArrayList<ExpandableListRow> expandableViews = new ArrayList<ExpandableListRow>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.mr_fragment_genre_editor, container, false);
        // If setList ran before the view existed, the stored XML is rendered now. With no XML yet,
        // the failure state is shown.
        notifyUIUpdate();

        // The cast is inside try, so a host that is not MusicRadioMainActivity only prints a stack
        // trace instead of failing view creation.
        try {
        	((MusicRadioMainActivity) getActivity()).registerBackKeyListener(this);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return mRootView;
    }

	@Override
	public void onDestroyView() {

        try {
        	((MusicRadioMainActivity) getActivity()).unregisterBackKeyListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	/**
	 * Returns without effect until the view is inflated. A later onCreateView call renders
	 * whatever XML is stored by then.
	 */
	public void notifyUIUpdate() {

        if (mRootView == null)
            return;

        final LinearLayout contentView = (LinearLayout) mRootView.findViewById(R.id.mr_scrollview_content);
        ProgressBar loadProgress = (ProgressBar) mRootView.findViewById(R.id.mr_loading_progress);
        TextView statusTextView = (TextView) mRootView.findViewById(R.id.mr_load_failed_msg);

        final StoppableScrollView scrollView = (StoppableScrollView) mRootView.findViewById(R.id.mr_genre_editor_scrollview);

        // Null covers both "never set" and onLoadFailed. Either way the progress is hidden and
        // only the failure text shows.
        if (mXmlStr == null) {
            // handle load failed metadata
            loadProgress.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            return;
        }

        Logger.debug(LOG_TAG, "notifyUIUpdate", "XML : " + mXmlStr);

        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = docFactory.newDocumentBuilder();

            // getBytes uses the platform default charset to turn the string back into bytes for
            // the parser.
            Document doc = builder.parse(new ByteArrayInputStream(mXmlStr.getBytes()));

            Element el = doc.getDocumentElement();
            // getElementsByTagName matches list elements at any depth below the root, in document
            // order.
            NodeList listNodes = el.getElementsByTagName("list");

            for (int i = 0; i < listNodes.getLength(); i++) {
                Node list = listNodes.item(i);
                String listName = null;
                // For children name "Rock", author "A", group "G1" and group "G2", the title is
                // "Rock" and the body is "A\nG1\nG2". A group that comes before an author makes
                // the body start with a newline.
                StringBuffer listContentBuffer = new StringBuffer();
                NodeList nodes = list.getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++) {
                    Node item = nodes.item(j);
                    String nodeName = item.getNodeName();
                    if (GENRE_EDITOR_ELEMENT_NAME.equals(nodeName)) {
                        listName = item.getFirstChild().getNodeValue();
                    } else if (GENRE_EDITOR_ELEMENT_AUTHOR.equals(nodeName)) {
                        listContentBuffer.append(item.getFirstChild().getNodeValue());
                    } else if (GENRE_EDITOR_ELEMENT_GROUP.equals(nodeName)) {
                        listContentBuffer.append("\n");
                        listContentBuffer.append(item.getFirstChild().getNodeValue());
                    }
                }

                // A list element without a name child adds no row.
                if (listName != null) {
                    final ExpandableListRow listRow = new ExpandableListRow(getActivity()
                            .getApplicationContext(), listName, listContentBuffer.toString());
                    // Only the last row scrolls the view to the bottom after expanding. It waits
                    // the expansion duration so the full height is laid out first.
                    if (i == listNodes.getLength() - 1) {
                    	listRow.setOnStateChangedListener(new ExpandableListRow.StateChangedListener() {
                    		@Override
                    		public void onStateChanged(boolean toExpanded, int duration) {
                    			if (toExpanded) {
                    				scrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    }, duration);
                    			}
                    		}
                    	});
                    }
                    expandableViews.add(listRow);
                    contentView.addView(listRow);
                }
            }

            // Zero rows after parsing shows the failure text instead of an empty list.
            statusTextView.setVisibility((contentView.getChildCount() == 0) ? View.VISIBLE
                    : View.GONE);
            contentView.setVisibility((contentView.getChildCount() == 0) ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            // Any parse or DOM error shows the failure text. Rows added before the error stay in
            // the content view, which is hidden.
            e.printStackTrace();
            statusTextView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } finally {
            // Hides the progress on every path that reaches the parse, success or failure.
            loadProgress.setVisibility(View.GONE);
        }
    }

    public void setList(String xmlStr) {
        mXmlStr = xmlStr;

        notifyUIUpdate();
    }

    public void onLoadFailed() {
        mXmlStr = null;

        notifyUIUpdate();
    }

	@Override
	public boolean onBackKeyPressed() {
		boolean isExpanded = false;
		boolean handled = false;
		for(ExpandableListRow view : expandableViews) {
			isExpanded |= view.isExpanded();
		}
		if(isExpanded) {
			for(ExpandableListRow view : expandableViews) {
				view.setExpandedState(false);
			}
			handled = true;
		}

		return handled;
	}
}
