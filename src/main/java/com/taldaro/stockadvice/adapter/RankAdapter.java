/*
 * Binds a mixed list of ranking items to list rows: price items and money-flow items each fill the
 * shared list_rank layout, and any other item gets a blank view. The constructor scans the list
 * once and records, for each market code or flow type (and one key for all AHBean items), the
 * index of the first item in that group. getView uses those indices to show a section header above
 * the first row of each group, with a link to RankDetailActivity. Tapping a price row's text opens
 * StockDetailActivity for that stock. Header positions are computed only at construction, so later
 * changes to the list's contents do not move them.
 */
package com.taldaro.stockadvice.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.stockadvice.activity.R;
import com.taldaro.stockadvice.activity.RankDetailActivity;
import com.taldaro.stockadvice.activity.StockDetailActivity;
import com.taldaro.stockadvice.bean.AHBean;
import com.taldaro.stockadvice.bean.FlowBean;
import com.taldaro.stockadvice.bean.PriceBean;
import com.taldaro.stockadvice.util.NetWork;

import java.util.HashMap;
import java.util.List;

public class RankAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<T> list;
    /**
     * Both colors are loaded once here, but which one means "rise" is decided on every bind by
     * NetWork.red_rise.
     */
    private ColorStateList red, green;
    /**
     * Maps a group key (PriceBean market code, FlowBean type, or the fixed key "AH") to the list
     * index of that group's first item; it is filled only by setSectionItems.
     */
    private HashMap<String , Integer> section_items;

    public RankAdapter(Context context, List<T> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        
        red = context.getResources().getColorStateList(R.color.red);
        green = context.getResources().getColorStateList(R.color.green);
        section_items = new HashMap<String, Integer>();
        // Must run after list and section_items are assigned, because it reads the first and
        // writes the second.
        setSectionItems();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Price rows, flow rows and other items each get back only a row view of their own kind. */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = list.get(position);
        // Example: a PriceBean gives 0, a FlowBean gives 1, and an AHBean or any other object
        // gives 2, so a recycled convertView always comes from a row of the same kind and carries
        // a matching ViewHolder tag.
        return object instanceof PriceBean ? 0 : object instanceof FlowBean ? 1 : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A negative position returns no view at all rather than reading the list.
        if (position < 0) {
            return null;
        }
        ViewHolder holder;
        // Items that are neither PriceBean nor FlowBean (AHBean, for example) are not bound: they
        // get an empty view, or convertView as passed.
        final T object = list.get(position);

        if (object instanceof PriceBean) {
            final PriceBean bean = (PriceBean) object;
            final String type = bean.getMarketCode();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_rank, null);
                holder = new ViewHolder();
                holder.layout_section = (LinearLayout) convertView
                        .findViewById(R.id.layout_section);
                holder.tv_section_name = (TextView) convertView
                        .findViewById(R.id.tv_section_name);
                holder.tv_stock_name = (TextView) convertView
                        .findViewById(R.id.tv_stock_name);
                holder.tv_stock_code = (TextView) convertView
                        .findViewById(R.id.tv_stock_code);
                holder.tv_stock_price = (TextView) convertView
                        .findViewById(R.id.tv_stock_price);
                holder.tv_stock_other = (TextView) convertView
                        .findViewById(R.id.tv_stock_other);
                holder.section_more = (ImageView) convertView
                        .findViewById(R.id.section_more);
                holder.title_go = convertView
                        .findViewById(R.id.title_go);

                convertView.setTag(holder);
            } else {
                // A recycled price row still has the header, visibility and click listeners from
                // its previous item, so these are reset before binding to keep that state from
                // leaking into this row.
                holder = (ViewHolder) convertView.getTag();

                holder.layout_section.setVisibility(View.GONE);
                holder.tv_stock_name.setVisibility(View.VISIBLE);
                holder.tv_stock_code.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(null);
                holder.tv_stock_name.setOnClickListener(null);
                holder.tv_stock_code.setOnClickListener(null);
                holder.tv_stock_price.setOnClickListener(null);
                holder.tv_stock_other.setOnClickListener(null);
                holder.title_go.setOnClickListener(null);
            }

            holder.tv_stock_name.setText(bean.getName());

            holder.tv_stock_code.setText(bean.getCode());

            float now_price = NetWork.String2Float(bean.getNowPrice());
            // The price string is parsed by NetWork.String2Float and shown with two decimals, e.g.
            // "12.3" is shown as "12.30".
            holder.tv_stock_price.setText(String.format("%.2f", now_price));

            float rate = NetWork.String2Float(bean.getRate());
            
            boolean red_rise = NetWork.red_rise(context);
            // A positive rate takes the rise color and a negative rate the fall color; red_rise
            // decides whether rise is red or green.
            if(rate > 0){
            	holder.tv_stock_other.setTextColor(red_rise ? red : green);
            }else if(rate < 0){
            	holder.tv_stock_other.setTextColor(red_rise ? green : red);
            }
            
            // A plus sign is prepended to positive rates except for the hslb and zhenfb types,
            // e.g. a rate of 1.5 shows "+1.50%" for zfb but "1.50%" for hslb, and -0.8 shows
            // "-0.80%".
            holder.tv_stock_other
            .setText((rate > 0 ? ("hslb".equals(type) || "zhenfb".equals(type) ? "" : "+") : "")
            + String.format("%.2f", rate) + "%");
            
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context,
                            StockDetailActivity.class);

                    // A new PriceBean carries only the name, code and full id to the detail
                    // screen. The full id is prefixed SH when the code starts with 6 or 9 and SZ
                    // otherwise, e.g. "600000" becomes "SH600000" and "000001" becomes "SZ000001".
                    PriceBean priceBean = new PriceBean();
                    priceBean.setName(bean.getName());
                    priceBean.setCode(bean.getCode());
                    priceBean.setFullId((bean.getCode().startsWith("6") || bean
                            .getCode().startsWith("9") ? "SH" : "SZ") + bean.getCode());
                    intent.putExtra("priceBean", priceBean);

                    context.startActivity(intent);
                }
            };

            // Empty name or code hides its view; the recycle branch above makes both visible
            // again, so hiding does not persist across items.
            if (TextUtils.isEmpty(bean.getName())) {
                holder.tv_stock_name.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(bean.getCode())) {
                holder.tv_stock_code.setVisibility(View.GONE);
            }

            // Types in this list get the stock-detail listener on all four text views. The test is
            // hs.contains(type), a substring search in this one string, not an exact match against
            // a set.
            String hs = " zfb , dfb , hslb , zhenfb , lxsz , cjtz ";

            // For gnzfb the whole row, not its text views, opens RankDetailActivity for this type,
            // using the row's name as the title.
            if ("gnzfb".equals(type)) {
                holder.section_more.setVisibility(View.GONE);

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                RankDetailActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("titlename", bean.getName());
                        context.startActivity(intent);
                    }
                });
            } else if (hs.contains(type)) {
                holder.section_more.setVisibility(View.VISIBLE);

                holder.tv_stock_name.setOnClickListener(onClickListener);
                holder.tv_stock_code.setOnClickListener(onClickListener);
                holder.tv_stock_price.setOnClickListener(onClickListener);
                holder.tv_stock_other.setOnClickListener(onClickListener);
            }

            // True only at the first index recorded for some group, so each group shows its header
            // once, above its first row.
            if (isSectionItem(position)) {
                holder.layout_section.setVisibility(View.VISIBLE);
                
                // The header link opens RankDetailActivity with just the type. For gnzfb this
                // listener is removed again just below, so that header has no link.
                holder.title_go.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                RankDetailActivity.class);
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });

                // The header title comes from a string resource named after the type; a type not
                // listed here leaves the title text as it was.
                if ("gnzfb".equals(type)) {
                    holder.title_go.setOnClickListener(null);
                    holder.tv_section_name.setText(context
                            .getString(R.string.gnzfb));
                } else if ("zfb".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.zfb));
                } else if ("dfb".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.dfb));
                } else if ("hslb".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.hslb));
                } else if ("zhenfb".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.zhenfb));
                } else if ("lxsz".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.lxsz));
                } else if ("cjtz".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.cjtz));

                } else if ("lcg".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.lcg));

                } else if ("gqg".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.gqg));

                } else if ("hcg".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.hcg));

                } else if ("cyb".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.cyb));

                } else if ("zggng".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.zggng));

                } else if ("njs".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.njs));

                } else if ("mjs".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.mjs));

                } else if ("nsdk".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.nsdk));

                }
            }
        } else if (object instanceof FlowBean) {
            final FlowBean bean = (FlowBean) object;

            if (convertView == null) {
                // Flow rows inflate the same layout but also look up layout_section_zjlx. Because
                // flow rows have their own view type, every recycled flow view was built here, so
                // that field is set when the reset below hides it.
                convertView = inflater.inflate(R.layout.list_rank, null);
                holder = new ViewHolder();
                holder.layout_section = (LinearLayout) convertView
                        .findViewById(R.id.layout_section);
                holder.layout_section_zjlx = (LinearLayout) convertView
                		.findViewById(R.id.layout_section_zjlx);
                holder.tv_section_name = (TextView) convertView
                        .findViewById(R.id.tv_section_name);
                holder.tv_stock_name = (TextView) convertView
                        .findViewById(R.id.tv_stock_name);
                holder.tv_stock_code = (TextView) convertView
                        .findViewById(R.id.tv_stock_code);
                holder.tv_stock_price = (TextView) convertView
                        .findViewById(R.id.tv_stock_price);
                holder.tv_stock_other = (TextView) convertView
                        .findViewById(R.id.tv_stock_other);
                holder.section_more = (ImageView) convertView
                        .findViewById(R.id.section_more);
                holder.title_go = convertView
                        .findViewById(R.id.title_go);

                convertView.setTag(holder);
            } else {
                // Unlike the price branch, this reset does not clear click listeners; only header
                // visibility and the code view are restored.
                holder = (ViewHolder) convertView.getTag();

                holder.layout_section.setVisibility(View.GONE);
                holder.layout_section_zjlx.setVisibility(View.GONE);
                holder.tv_stock_code.setVisibility(View.VISIBLE);
            }

            holder.tv_stock_name.setText(bean.getName());
            // A zero flow value is shown as a dash placeholder instead of the number.
            if (NetWork.String2Float(bean.getFlow()) == 0) {
                holder.tv_stock_price.setText("\u2014\u2014  ");
            } else {
                // Otherwise the flow string is shown as given, only trimmed, without the
                // two-decimal formatting used for other values.
                holder.tv_stock_price.setText(bean.getFlow().trim());
            }
            boolean red_rise = NetWork.red_rise(context);
            
            // For flow rows getNowPrice holds a signed change. Zero is shown in black; otherwise,
            // e.g. "-3.456" shows "-3.46" in the fall color and "2" shows "+2.00" in the rise
            // color.
            float now_price = NetWork.String2Float(bean.getNowPrice());
            if(now_price > 0){
            	holder.tv_stock_other.setTextColor(red_rise ? red : green);
            }else if(now_price < 0){
            	holder.tv_stock_other.setTextColor(red_rise ? green : red);
            }else{
            	holder.tv_stock_other.setTextColor(Color.BLACK);
            }
            
            holder.tv_stock_other
                    .setText((now_price > 0 ? "+" : "") + String.format("%.2f", now_price));

            if (TextUtils.isEmpty(bean.getCode())) {
                holder.tv_stock_code.setVisibility(View.GONE);
            } else {
                holder.tv_stock_code.setText(bean.getCode());
            }
            
            // getType is the same key setSectionItems used for flow items, so it both picks the
            // header title and decides which position opens a section.
            final String type = bean.getType();

            if (isSectionItem(position)) {
                // Flow sections show the extra layout_section_zjlx block in addition to the normal
                // header.
                holder.layout_section.setVisibility(View.VISIBLE);
                holder.layout_section_zjlx.setVisibility(View.VISIBLE);
                
                holder.title_go.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                RankDetailActivity.class);
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });

                if ("sczjlx".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.sczjlx));
                } else if ("ggzjlr".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.ggzjlr));
                } else if ("ggzjlc".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.ggzjlc));
                } else if ("gglryd".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.gglryd));
                } else if ("gglcyd".equals(type)) {
                    holder.tv_section_name.setText(context
                            .getString(R.string.gglcyd));
                }
            }
        } else if (convertView == null) {
            convertView = new View(context);
        }

        return convertView;
    }

    /**
     * Child views cached as the row's tag so findViewById runs only when a row is inflated;
     * layout_section_zjlx is looked up only for flow rows.
     */
    class ViewHolder {
        LinearLayout layout_section;
        LinearLayout layout_section_zjlx;
        TextView tv_section_name;
        TextView tv_stock_name, tv_stock_code;
        TextView tv_stock_price;
        TextView tv_stock_other;
        ImageView section_more;
        View title_go;
    }
    
    /**
     * Walks the list in order and keeps only the first index per key. For example, items [zfb,
     * zfb, dfb, AH, AH] give {zfb:0, dfb:2, AH:3}. AHBean entries are recorded even though getView
     * does not bind them.
     */
    private void setSectionItems() {
        for (int i = 0; i < list.size(); i++) {
            T object = list.get(i);
            if (object instanceof PriceBean) {
                final PriceBean bean = (PriceBean) object;
                if (!section_items.containsKey(bean.getMarketCode())) {
                    section_items.put(bean.getMarketCode(), i);
                }
            } else if (object instanceof AHBean) {
                if (!section_items.containsKey("AH")) {
                    section_items.put("AH", i);
                }
            } else if (object instanceof FlowBean) {
                final FlowBean bean = (FlowBean) object;
                if (!section_items.containsKey(bean.getType())) {
                    section_items.put(bean.getType(), i);
                }
            }
        }
    }
    
    /**
     * containsValue scans every entry, so the cost grows with the number of groups; it is true
     * when any group starts at this index.
     */
    private boolean isSectionItem(int value) {
        return section_items.containsValue(value);
    }
}
