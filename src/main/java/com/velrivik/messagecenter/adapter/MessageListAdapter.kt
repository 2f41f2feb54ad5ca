/*
 * Binds each MessageBean to one row of a RecyclerView-style list through BaseRvAdapter, which
 * supplies the holder, the context and the data list. The base class asks getLayoutViewId for the
 * row layout and calls convert for each position it shows. convert sets the selection marker and
 * time, then picks a branch by messageType. For type 1001 it matches the title against fixed
 * literals and rewrites the title and body with resource strings. For type 1002 it matches the
 * body and shows one resource string in both places; text that matches no literal is shown as
 * received.
 */
package com.velrivik.messagecenter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.tsmart.messagecenter.R

/**
 * The constructor only forwards context and data. The class declares no fields, so each row is
 * rebuilt from its MessageBean alone.
 */
class MessageListAdapter(context: Context, data: List<MessageBean>) :
    BaseRvAdapter<MessageBean>(context, data) {
    /**
     * Returns the same layout for every viewType, so all rows share one holder structure and any
     * holder can be recycled for any message.
     */
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.message_center_list_item_message
    }

    /**
     * Every view lookup goes through h?., so a null holder makes the whole call a no-op instead of
     * throwing. Each call overwrites the selector and time. For types 1001 and 1002 it also
     * overwrites both content views, which matters because a recycled holder still shows the
     * previous row's values.
     */
    override fun convert(h: BaseRvHolder?, entity: MessageBean, position: Int) {
        // Inside run, the bare names canSelect, select, time, messageType, title and text resolve
        // to this entity's members first.
        entity.run {
            // The code uses GONE rather than INVISIBLE, so the selector takes no space when
            // selection is off and the row's other views move into its place.
            if (canSelect) {
                h?.getView<TextView>(R.id.tv_message_select)?.visibility = View.VISIBLE
            } else {
                h?.getView<TextView>(R.id.tv_message_select)?.visibility = View.GONE
            }
            // The selected state is written even while the selector is hidden, so a recycled view
            // does not carry another row's checked state into selection mode.
            h?.getView<TextView>(R.id.tv_message_select)?.isSelected = select
            h?.getView<TextView>(R.id.tv_message_time)?.text = time
            // Known server phrases are swapped for the localized resource strings
            when (messageType) {
                // Family and device notices choose their case by title. tmpTitle and tmpText start
                // as the originals, so an unknown title falls through unchanged, apart from the
                // shared replacement applied to the body below.
                1001 -> {
                    var tmpTitle = title
                    var tmpText = text
                    // Each case matches the whole title exactly, so a title with extra spaces or
                    // other wording reaches no case. Inside a case, the title is replaced outright
                    // by a resource string. The body keeps its variable parts, and only the fixed
                    // literals around them are swapped.
                    when (title) {
                        "\u79fb\u9664\u5bb6\u5ead\u7ba1\u7406\u5458" -> {
                            // String.replace with ignoreCase false swaps every occurrence of the
                            // literal, not just the first. If the literal is absent, the body
                            // comes back unchanged and only the title is localized.
                            tmpText = text.replace(
                                "\u5c06\u4f60\u79fb\u51fa\u4e86",
                                context.getString(R.string.remove_administrator_content),
                                false
                            )
                            tmpTitle =
                                context.getString(R.string.remove_administrator)
                        }

                        "\u79fb\u9664\u5bb6\u5ead\u6210\u5458" -> {
                            tmpText = text.replace(
                                "\u5c06\u4f60\u79fb\u51fa\u4e86",
                                context.getString(R.string.remove_family_members_content),
                                false
                            )
                            tmpTitle =
                                context.getString(R.string.remove_family_members)
                        }

                        "\u8bbe\u5907\u88ab\u91cd\u7f6e" -> {
                            tmpText = text.replace(
                                "\u5df2\u88ab\u91cd\u7f6e\uff0c\u4f60\u5c06\u65e0\u6cd5\u4f7f\u7528App\u63a7\u5236\u8bbe\u5907\u4e86\uff0c\u4e0e\u5176\u76f8\u5173\u7684\u573a\u666f\u548c\u8054\u52a8\u4e5f\u5df2\u5931\u6548",
                                context.getString(R.string.device_is_reset_content),
                                false
                            )
                            tmpTitle = context.getString(R.string.device_is_reset)
                        }

                        "\u8bbe\u4e3a\u5bb6\u5ead\u6210\u5458" -> {
                            // This is a two-step swap. Text of the form P + first literal + N +
                            // second literal becomes P + set_as_family_member_content1 + N +
                            // set_as_family_member_content2, with P and N passing through
                            // untouched.
                            tmpText = text.replace(
                                "\u5c06\u4f60\u8bbe\u4e3a",
                                context.getString(R.string.set_as_family_member_content1),
                                false
                            )
                            // This call reads tmpText, not text; reading text here would discard
                            // the first replacement.
                            tmpText = tmpText.replace(
                                "\u7684\u6210\u5458\u4e86",
                                context.getString(R.string.set_as_family_member_content2),
                                false
                            )
                            tmpTitle =
                                context.getString(R.string.set_as_family_member)
                        }

                        "\u8bbe\u4e3a\u5bb6\u5ead\u7ba1\u7406\u5458" -> {
                            tmpText = text.replace(
                                "\u5c06\u4f60\u8bbe\u4e3a",
                                context.getString(R.string.set_as_family_manager_content1),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\u7684\u7ba1\u7406\u5458\uff0c\u4f60\u53ef\u4ee5\u548c\u4ed6\u4e00\u8d77\u7ba1\u7406\u5bb6\u5ead\u5566~",
                                context.getString(R.string.set_as_family_manager_content2),
                                false
                            )
                            tmpTitle =
                                context.getString(R.string.set_as_family_manager)
                        }

                        "\u6dfb\u52a0\u5bb6\u5ead\u7ba1\u7406\u5458" -> {
                            tmpText = text.replace(
                                "\u5c06\u4f60\u6dfb\u52a0\u4e3a",
                                context.getString(R.string.add_administrator_content1),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\u7684\u7ba1\u7406\u5458\uff0c\u4f60\u540c\u610f\u540e\u53ef\u4ee5\u548c\u4ed6\u4e00\u8d77\u7ba1\u7406\u5bb6\u5ead\u5566~",
                                context.getString(R.string.add_administrator_content2),
                                false
                            )
                            tmpTitle =
                                context.getString(R.string.add_administrator)
                        }

                        "\u5220\u9664\u8bbe\u5907" -> {
                            tmpText = text.replace(
                                "\u5728",
                                context.getString(R.string.delete_device_content1),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\u5220\u9664\u4e86",
                                context.getString(R.string.delete_device_content2),
                                false
                            )
                            tmpTitle = context.getString(R.string.delete_device)
                        }

                        "\u6dfb\u52a0\u65b0\u8bbe\u5907" -> {
                            // Three replacements run in sequence on the running tmpText. Each
                            // later literal is searched for in text that already holds the earlier
                            // resource strings, so a resource string that contains a later literal
                            // would be rewritten again.
                            tmpText = text.replace(
                                "\u5728",
                                context.getString(R.string.add_new_device_content1),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\u6dfb\u52a0\u4e86",
                                context.getString(R.string.add_new_device_content2),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\uff0c\u4f60\u53ef\u4ee5\u4e00\u8d77\u4f7f\u7528\u5566~",
                                context.getString(R.string.add_new_device_content3),
                                false
                            )
                            tmpTitle = context.getString(R.string.add_new_device)
                        }

                        "\u79bb\u5f00\u5bb6\u5ead" -> {
                            tmpText = text.replace(
                                "\u79bb\u5f00\u4e86",
                                context.getString(R.string.leave_the_family_content1),
                                false
                            )
                            // As in the other chained cases, the title is set after the body
                            // swaps, and the title depends only on the matched case, never on the
                            // body's content.
                            tmpText = tmpText.replace(
                                "\u5bb6\u5ead",
                                context.getString(R.string.leave_the_family_content2),
                                false
                            )
                            tmpTitle = context.getString(R.string.leave_the_family)
                        }

                        "\u89e3\u6563\u5bb6\u5ead" -> {
                            tmpText = text.replace(
                                "\u79bb\u5f00\u4e86\u5bb6\u5ead\u6216\u6ce8\u9500\u4e86\u8d26\u53f7\uff0c",
                                context.getString(R.string.dissolve_the_family_content1),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\u5df2\u88ab\u89e3\u6563",
                                context.getString(R.string.dissolve_the_family_content2),
                                false
                            )
                            tmpTitle = context.getString(R.string.dissolve_the_family)
                        }

                        "\u6dfb\u52a0\u5bb6\u5ead\u6210\u5458" -> {
                            tmpText = text.replace(
                                "\u5c06\u4f60\u6dfb\u52a0\u4e3a",
                                context.getString(R.string.add_family_members_content1),
                                false
                            )
                            tmpText = tmpText.replace(
                                "\u7684\u6210\u5458\uff0c\u4f60\u540c\u610f\u540e\u53ef\u4ee5\u4f7f\u7528\u5bb6\u4e2d\u7684\u8bbe\u5907\u548c\u667a\u80fd\u5566~",
                                context.getString(R.string.add_family_members_content2),
                                false
                            )
                            tmpTitle = context.getString(R.string.add_family_members)
                        }
                    }
                    // This line is reached for every 1001 message, matched or not, so a title
                    // outside the cases above still goes to content1 as received.
                    h?.getView<TextView>(R.id.tv_message_content1)?.text = tmpTitle
                    // This last replace runs on every 1001 body after the case-specific swaps.
                    // That literal is therefore localized to user_family in all of them, including
                    // bodies whose title matched no case.
                    h?.getView<TextView>(R.id.tv_message_content2)?.text = tmpText.replace(
                        "\u6211\u7684\u5bb6\u5ead",
                        context.getString(R.string.user_family),
                        false
                    )
                }

                // For fault alerts, unlike 1001, the match is on the body text, and the original
                // title is discarded whenever a case hits.
                1002 -> {
                    var tmpTitle = title
                    var tmpText = text
                    // Each case puts the same resource string in both title and body, so a matched
                    // alert shows the fault name in both views. An unmatched body leaves the title
                    // and text as received.
                    when (text) {
                        "\u51b7\u85cf\u4f20\u611f\u5668\u6545\u969c" -> {
                            tmpTitle = context.getString(R.string.reefer_sensor_fault)
                            tmpText = context.getString(R.string.reefer_sensor_fault)
                        }

                        "\u5316\u971c\u4f20\u611f\u5668\u6545\u969c" -> {
                            tmpTitle = context.getString(R.string.defrost_sensor_fault)
                            tmpText = context.getString(R.string.defrost_sensor_fault)
                        }

                        "\u51b7\u51bb\u4f20\u611f\u5668\u6545\u969c" -> {
                            tmpTitle = context.getString(R.string.freezer_sensor_fault)
                            tmpText = context.getString(R.string.freezer_sensor_fault)
                        }

                        "EEPROM\u6545\u969c" -> {
                            // The match is an exact, case-sensitive comparison of the whole body,
                            // so any extra characters around the literal send the message to no
                            // case.
                            tmpTitle =
                                context.getString(R.string.eeprom_reading_and_writing_fault)
                            tmpText =
                                context.getString(R.string.eeprom_reading_and_writing_fault)
                        }

                        "\u901a\u8baf\u6545\u969c" -> {
                            tmpTitle = context.getString(R.string.communication_failure)
                            tmpText = context.getString(R.string.communication_failure)
                        }
                    }
                    // Both content views are always assigned in this branch, so a recycled row
                    // keeps no text from an earlier message.
                    h?.getView<TextView>(R.id.tv_message_content1)?.text = tmpTitle
                    h?.getView<TextView>(R.id.tv_message_content2)?.text = tmpText
                }
            }
        }
    }
}
