/*
 * Backs an eraser tool panel with seek bars for brush size and hardness, undo and redo buttons,
 * and eraser, redraw and zoom selectors. User input goes out to an EraserPresenter (tool choice,
 * size and hardness changes and commits, tool visibility) and to an UndoRedoListener. The
 * presenter and stroke code call back in through UndoStateListener and PathTouchListener to enable
 * buttons and move the seek bars. The presenter must be set before onCreateView runs, because the
 * initial tool selection calls it without a null check. A local broadcast can swap what the eraser
 * and redraw buttons do.
 */
package app.blur.eraser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cut.undo.PathTouchListener;
import cut.undo.UndoRedoListener;
import cut.undo.UndoStateListener;

import live.face.fliters.R;

/**
 Eraser tool panel: brush size and hardness, undo/redo and tool selection.
 */
public class CutEraserFragment extends Fragment
    implements UndoStateListener, PathTouchListener {
  // size of brush
  public int size;

  // hardness of the brush
  public int hardness;

  // views of the fragment
  public ImageView undoButton;
  public ImageView redoButton;
  public ImageButton eraserButton;
  public ImageButton redrawButton;
  public ImageButton zoomButton;
  public SeekBar sizeSeekBar;
  public SeekBar hardnessSeekBar;
  public TextView sizeCount;
  public TextView hardnessCount;
  public LinearLayout eraserLayout;
  public LinearLayout redrawLayout;
  public LinearLayout zoomLayout;

  // root view
  public View rootView;

  /**
   * Receives undo and redo clicks; while it is null those clicks do nothing.
   */
  public UndoRedoListener listener;
  public EraserPresenter presenter;

  public FragmentActivity activity;
  /**
   * Created anew by each registerReceiver call and unregistered in onDestroyView, so each
   * registration made with a view is released with that view.
   */
  public ToggleReceiver toggleReceiver;

  /**
   * Stores size and hardness in the arguments bundle so onCreate can read them back, including
   * when the system recreates the fragment from its saved arguments.
   */
  public static CutEraserFragment newInstance(int size, int hardness) {
    CutEraserFragment fragment = new CutEraserFragment();
    Bundle args = new Bundle();
    args.putInt("size", size);
    args.putInt("hardness", hardness);
    fragment.setArguments(args);
    return fragment;
  }


  //////////////////////////////////////////////////////////////////////////////
  //########################### Progress callbacks ############################
  //////////////////////////////////////////////////////////////////////////////
  @Override
  public void onTouchStart() {

  }

  @Override
  public void onMove(int progress) {
    // Progress during a touch moves the hardness bar. Once bindSeekBars has run, a changed value
    // fires the bar's listener, which updates the count text and the presenter.
    if (hardnessSeekBar != null) {
      hardnessSeekBar.setProgress(progress);
    }
  }

  @Override
  public void onEnd(int progress) {
    // The final progress at touch end moves the size bar, with the same listener effects as
    // onMove.
    if (sizeSeekBar != null) {
      sizeSeekBar.setProgress(progress);
    }
  }



  //////////////////////////////////////////////////////////////////////////////
  //########################### Undo / redo state #############################
  //////////////////////////////////////////////////////////////////////////////
  @Override
  public void setRedoEnabled(boolean enabled) {
    // The button is null until onCreateView runs, so calls that arrive earlier are ignored rather
    // than failing.
    if (redoButton != null) {
      redoButton.setEnabled(enabled);
    }
  }



  @Override
  public void setUndoEnabled(boolean enabled) {
    if (undoButton != null) {
      undoButton.setEnabled(enabled);
    }
  }


  //////////////////////////////////////////////////////////////////////////////
  //########################### EVENTS ##################################
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Fragment life cycle.
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Missing arguments leave size and hardness at 0.
    if (getArguments() != null) {
      size = getArguments().getInt("size");
      hardness= getArguments().getInt("hardness");
    }

    // Kept for LocalBroadcastManager, which uses it both to register and to unregister the
    // receiver.
    activity = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);

    hardnessCount = rootView.findViewById(R.id.tvHardnessCount);
    sizeCount = rootView.findViewById(R.id.tvSizeCount);


    sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
    hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);

    // Initial values are applied before bindSeekBars attaches listeners. They are written to the
    // text views directly here and are not reported to the presenter.
    sizeSeekBar.setProgress(size);
    hardnessSeekBar.setProgress(hardness);

    sizeCount.setText(String.valueOf(size));
    hardnessCount.setText(String.valueOf(hardness));

    undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
    redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);

    eraserLayout = rootView.findViewById(R.id.layout_eraser);
    redrawLayout = rootView.findViewById(R.id.layout_redraw);
    zoomLayout = rootView.findViewById(R.id.layout_zoom);
    zoomButton = rootView.findViewById(R.id.btn_zoom_cut);

    eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
    redrawButton = rootView.findViewById(R.id.btn_redraw_cut);

    // Starts with the eraser selected. This goes through clearSelection, which calls the presenter
    // unchecked, so the presenter must already be set.
    selectEraser();
    // Both history buttons start disabled until setUndoEnabled or setRedoEnabled turns them on.
    undoButton.setEnabled(false);
    redoButton.setEnabled(false);
    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onUndo();
        }
      }
    });
    redoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRedo();
        }
      }
    });

    // Attaches this fragment again now that the undo and redo buttons exist.
    if (presenter != null) {
      presenter.attachView(this);
    }

    // The layouts and the buttons carry the same eraser and redraw actions; bindToolButtons
    // rebinds only the buttons.
    eraserLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onEraserSelected();
        selectEraser();
      }
    });
    redrawLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onRedrawSelected();
        selectRedraw();
      }
    });

    eraserButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onEraserSelected();
        selectEraser();
      }
    });
    redrawButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onRedrawSelected();
        selectRedraw();
      }
    });

    zoomLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectZoom();
      }
    });

    zoomButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectZoom();
      }
    });

    bindSeekBars();
    // One receiver is registered per created view; onDestroyView removes it.
    registerReceiver();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Pairs with registerReceiver. Without this, the receiver would keep referring to the
    // destroyed views and rebind their buttons.
    android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(toggleReceiver);
    super.onDestroyView();
  }


  public void setPresenter(EraserPresenter presenter) {
    this.presenter = presenter;
    // Attaches immediately, so the presenter can call back before the views exist; those calls are
    // absorbed by the null checks in setUndoEnabled and setRedoEnabled.
    presenter.attachView(this);
  }

  public void setListener(UndoRedoListener listener) {
    this.listener = listener;
  }



  public final void bindSeekBars() {
    // Each change updates the count label and reports the live value; the commit call comes only
    // when a touch drag ends. Changes made with setProgress through onMove or onEnd are reported
    // with no commit.
    sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        sizeCount.setText(String.valueOf(progress));
        presenter.onSizeChanged(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        presenter.onSizeCommitted();
      }
    });
    hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        hardnessCount.setText(String.valueOf(progress));
        presenter.onHardnessChanged(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        presenter.onHardnessCommitted();
      }
    });
  }

  public void selectEraser() {
    clearSelection();
    eraserButton.setSelected(true);
  }
  public void selectRedraw() {
    clearSelection();
    redrawButton.setSelected(true);
  }

  /**
   * clearSelection must run first: it makes the tools visible, and this method then hides them, so
   * in the reverse order zoom would leave them shown. Zoom also disables undo and redo.
   */
  public void selectZoom() {
    clearSelection();
    zoomButton.setSelected(true);

    presenter.setToolsVisible(false);
    setUndoEnabled(false);
    setRedoEnabled(false);
  }

  /**
   * Every selector change passes through here, so picking eraser or redraw restores tool
   * visibility.
   */
  public void clearSelection() {
    redrawButton.setSelected(false);
    eraserButton.setSelected(false);
    zoomButton.setSelected(false);

    presenter.setToolsVisible(true);
  }

  public final void registerReceiver() {
    toggleReceiver = new ToggleReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("toggle-broadcastintent");
    android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(toggleReceiver, filter);
  }

  public class ToggleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing isToggle extra counts as false, which restores the normal button mapping.
      if (intent.getAction().equals("toggle-broadcastintent")) {
        boolean toggled = intent.getBooleanExtra("isToggle", false);
        bindToolButtons(toggled);
      }
    }

  }

  // When toggled, the eraser and redraw buttons swap their actions.
  public void bindToolButtons(boolean toggled) {
    // When toggled, tapping the redraw button selects the eraser and the reverse; false restores
    // the mapping set in onCreateView. Each call replaces the previous listeners.
    if (toggled) {
      redrawButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          presenter.onEraserSelected();
          selectEraser();
        }
      });
      eraserButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          presenter.onRedrawSelected();
          selectRedraw();
        }
      });
    } else {
      eraserButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          presenter.onEraserSelected();
          selectEraser();
        }
      });
      redrawButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          presenter.onRedrawSelected();
          selectRedraw();
        }
      });

    }

  }

  /**
   * Receives all tool, size and hardness input; attachView gives it this fragment so it can drive
   * the undo and redo buttons.
   */
  public interface EraserPresenter {
    void attachView(UndoStateListener fragment);
    void onHardnessChanged(int progress);

    void onHardnessCommitted();

    void onSizeCommitted();

    void onSizeChanged(int progress);

    void onEraserSelected();

    void onRedrawSelected();

    void setToolsVisible(boolean toolsVisible);
  }
}
