/*
 * Feeds a list view with one row per forecast day. Each call to getView builds a fresh row from
 * customer_weather_item and writes the day's date into it. It then passes the day's forecast
 * entries, in list order, to setDataToLayout, which fills layout slot n with entry n - 1 and makes
 * that slot visible. convertWeatherTime shortens each entry's timestamp to hour and minute for
 * display.
 */
package gr.mivilin.merchandize.openweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.merchandize.R;
import gr.mivilin.openweather.connection.WeatherCodes;
import gr.mivilin.openweather.weatherdata.Weather;
import gr.mivilin.openweather.weatherdata.WeatherData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WeatherAdapter extends BaseAdapter {
    /**
     * Rows read this list directly, so row positions are indexes into it; the constructor keeps
     * the caller's list instead of copying it.
     */
    private ArrayList<DailyWeather> dailyWeathersItems;
    /**
     * Used to inflate rows, build icon drawables and look up description strings.
     */
    private Context context;

    /**
     * Both arguments are stored as given; getCount fails with a NullPointerException if the list
     * is null.
     */
    public WeatherAdapter(Context context, ArrayList<DailyWeather> dailyWeathersItems){
        this.context = context;
        this.dailyWeathersItems = dailyWeathersItems;
    }

    @Override
    public int getCount() {
        // One row per day in the list; an empty list gives an empty view.
        return dailyWeathersItems.size();
    }

    @Override
    public DailyWeather getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
        return dailyWeathersItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an id belongs to whichever day sits at that index at the
        // time.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The recycled convertView is ignored and a new row is inflated every time. This matters
        // because setDataToLayout only ever turns slots visible and never hides them. A reused row
        // from a day with more entries would otherwise keep showing its extra slots.
        convertView = inflater.inflate(R.layout.customer_weather_item, parent, false);

        // The date header is filled before the forecast slots, straight from the day's date string
        // with no reformatting.
        TextView weatherDate = (TextView) convertView.findViewById(R.id.weatherDate);

        DailyWeather singleDailyWeather = getItem(position);

        weatherDate.setText(singleDailyWeather.getDate());

        // Each element describes one forecast time of the day, and its index picks the slot it
        // fills.
        ArrayList<WeatherData> singleDailyWeatherData = singleDailyWeather.getWeatherData();

        // With an empty list, no slot is touched and every slot keeps its state from the layout
        // file.
        for(int i=0;i<singleDailyWeatherData.size();i++){
            setDataToLayout(i,convertView,singleDailyWeatherData.get(i));
        }

        return convertView;
    }

    /**
     * Maps index 0..7 to layout slots 1..8; any other index matches no branch, so only the first
     * eight entries of a day appear. Every branch does the same work on its own slot: it shows the
     * container, then sets the time, the icon, the rounded temperature and the description. It
     * reads only element 0 of getWeather(), so that list must hold at least one Weather or get(0)
     * throws.
     */
    private void setDataToLayout(int index,View convertView,WeatherData weatherData){
        if(index==0){
            // The view ids carry the slot number, one higher than the index (index 0 uses the ids
            // ending in 1).
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout1);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime1);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon1);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature1);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription1);

            // The slot is shown before its fields are filled, so it stays visible even if a later
            // line throws.
            weatherLayout.setVisibility(View.VISIBLE);

            // Only hour and minute of the entry's timestamp are shown; see convertWeatherTime for
            // the fallback when it does not parse.
            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            // The double temperature is turned into text and parsed back as a float, then
            // Math.round(float) gives an int. For example, 21.6 becomes "21.6", then 21.6f, then
            // 22, shown as "22℃". Halves round upward, so -3.5 becomes -3.
            wTemp.setText(Math.round(temperature) + "\u2103");

            // WeatherCodes maps the condition id of the first Weather entry to a string resource
            // id, which the context then resolves to text in the current language.
            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));

        }else if(index==1){
            // Second slot; the steps match the first slot, with the ids ending in 2.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout2);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime2);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon2);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature2);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription2);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));

        }else if(index==2){
            // Third slot, the same steps with the ids ending in 3.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout3);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime3);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon3);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature3);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription3);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));

        }else if(index==3){
            // Fourth slot, the same steps with the ids ending in 4.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout4);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime4);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon4);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature4);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription4);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));

        }else if(index==4){
            // Fifth slot, the same steps with the ids ending in 5.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout5);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime5);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon5);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature5);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription5);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));

        }else if(index==5){
            // Sixth slot, the same steps with the ids ending in 6.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout6);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime6);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon6);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature6);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription6);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));

        }else if(index==6){
            // Seventh slot, the same steps with the ids ending in 7.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout7);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime7);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon7);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature7);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription7);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(30).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));
        }else if(index==7){
            // Eighth and last slot. It matches the others except that its icon is drawn at 25dp
            // instead of 30dp.
            LinearLayout weatherLayout = (LinearLayout) convertView.findViewById(R.id.weatherLayout8);
            TextView wTime = (TextView) convertView.findViewById(R.id.weatherTime8);
            ImageView wIcon = (ImageView) convertView.findViewById(R.id.weatherIcon8);
            TextView wTemp = (TextView) convertView.findViewById(R.id.temperature8);
            TextView wDescription = (TextView) convertView.findViewById(R.id.weatherDescription8);

            weatherLayout.setVisibility(View.VISIBLE);

            wTime.setText(convertWeatherTime(weatherData.getDateTimeText()));

            // Set weather icon
            wIcon.setImageDrawable(new IconicsDrawable(context).sizeDp(25).icon(WeatherCodes.getIcon(((Weather) weatherData.getWeather().get(0)).getIcon())));

            // Set temperature
            float temperature = Float.parseFloat(Double.toString(weatherData.getMain().getTemp()));
            wTemp.setText(Math.round(temperature) + "\u2103");

            wDescription.setText(context.getString(WeatherCodes.getMainDescription(((Weather) weatherData.getWeather().get(0)).getId())));
        }
    }

    /**
     * Convert time from "yyyy-MM-dd HH:mm" format to "HH:mm" format
     *
     * @param initialTime Time in "yyyy-MM-dd HH:mm" format
     * @return Time in "HH:mm"
     */
    private String convertWeatherTime(String initialTime) {

        // Locale.ENGLISH keeps the digit parsing independent of the device locale.
        // DateFormat.parse(String) needs only a prefix that matches, so trailing text such as
        // seconds after the minutes is ignored.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Parser and formatter both use the default time zone, so the hour and minute pass through
        // unchanged.
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        Date date;
        try {
            // A string such as "10:30" without the date part does not match the pattern and lands
            // in the catch block.
            date = sdf.parse(initialTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the time cannot be parsed, the current time is shown, so the slot is never left
            // without a time.
            return fmt.format(new Date());
        }

        // On success only the clock part survives; for example, a value ending in " 15:00:00"
        // gives "15:00".
        return fmt.format(date);

    }

}
