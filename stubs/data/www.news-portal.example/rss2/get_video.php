<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
	<channel>
		<title>รายการย้อนหลัง</title>
		<item>
			<title>ข่าวเช้า &amp; สภาพอากาศ &lt;สด&gt;</title>
			<date_onair>15/12/2026</date_onair>
			<video_url>http://www.news-portal.example/tv360/video/morning news.mp4</video_url>
			<thumb>http://www.news-portal.example/tv360/thumbs/morning.png</thumb>
			<duration>1</duration>
			<video_preroll>http://www.news-portal.example/tv360/video/preroll.mp4</video_preroll>
			<link>http://www.news-portal.example/tv360/rerun/101</link>
		</item>
		<item>
			<title>สารคดีเกษตรวันนี้</title>
			<date_onair>14/12/2026</date_onair>
			<video_url>http://www.news-portal.example/tv360/video/farm report.mp4</video_url>
			<thumb>http://www.news-portal.example/tv360/thumbs/farm.png</thumb>
			<duration>0</duration>
			<video_preroll>#</video_preroll>
			<link>http://www.news-portal.example/tv360/rerun/102</link>
		</item>
		<item>
			<title>ข่าวค่ำ</title>
			<date_onair>13/12/2026</date_onair>
			<video_url>http://www.news-portal.example/tv360/video/evening.mp4</video_url>
			<thumb>http://www.news-portal.example/tv360/thumbs/evening.png</thumb>
			<duration>2</duration>
			<video_preroll>http://www.news-portal.example/tv360/video/preroll.mp4</video_preroll>
			<link>http://www.news-portal.example/tv360/rerun/103</link>
		</item>
	</channel>
</rss>
