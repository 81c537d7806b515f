/*
 * Stand-in for libgnustl_shared, the C++ runtime that com.samsung.auth.Locale loads before
 * liblocale-font; the stand-in licence library needs nothing from it, so it is empty.
 */
void gnustl_shared_stand_in(void)
{
}
