window.STORY = {
  title: '第二章',
  scenes: [
    { label: 'c2s1', text: '陌生人说，他是你多年未见的老同学。' },
    { label: 'c2s2', text: '他递给你一张旧照片。', question: '你怎么做？',
      items: [{ text: '收下照片' }, { text: '请他离开' }] }
  ]
};
